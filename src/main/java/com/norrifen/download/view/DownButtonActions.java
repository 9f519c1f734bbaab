/*
 * Contract of a download button: render a status code and attach click behavior for an app.
 */
package com.norrifen.download.view;

import android.app.Activity;

import com.norrifen.modifysbapp.model.AppInfo;

public interface DownButtonActions {

    void setUpdateState(int state);

    void setOnClick(AppInfo appInfo, DownloadStateHolder holder, Activity activity);
}
