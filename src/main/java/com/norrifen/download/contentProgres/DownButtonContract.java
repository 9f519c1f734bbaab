/*
 * Declares the two calls a download button offers: wiring its tap handling for one app, and
 * showing a DownloadStatus value.
 */
package com.norrifen.download.contentProgres;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.norrifen.modifysbapp.model.AppInfo;

public interface DownButtonContract {
    
    public void setOnClick(ViewPager mPager, AppInfo appInfo, final DownProgressHolder holder, Activity activity, final String gameType);

    void setUpdateState(int state);
    
}
