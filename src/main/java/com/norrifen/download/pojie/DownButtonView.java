/*
 * Contract for a download button: show a download state code and wire click handling.
 */
package com.norrifen.download.pojie;

import android.app.Activity;

import com.norrifen.modifysbapp.model.AppInfo;

public interface DownButtonView {

    void setUpdateState(int state);

    void setOnClick(AppInfo appInfo, PojieDownloadViewHolder holder, Activity activity);
}
