/*
 * Lets download code push a state code to a view and attach its tap handling.
 */
package com.norrifen.download.home.view;

import android.content.Context;

import com.norrifen.modifysbapp.model.AppInfo;

public interface DownloadView {
    public void setUpdateState(int state);
    void setOnClick(AppInfo appInfo, DownloadHolder downloadHolder, Context context);
}
