/*
 * Contract through which DownloadHolder sets a button's label and setOnClick installs its tap
 * handling.
 */
package com.norrifen.download.horizontalgrid;

import android.app.Activity;

import com.norrifen.modifysbapp.model.AppInfo;

public interface DownButtonListener {

      void setUpdateState(int states);

      void setOnClick(AppInfo appInfo, DownloadHolder holder, Activity activity);

}
