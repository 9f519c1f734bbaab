/*
 * Contract for a grid download button that shows a download state value and binds clicks to an
 * app, its GridDownHolder and an activity, optionally with an index.
 */
package com.norrifen.download.horizontalgriddown;

import android.app.Activity;

import com.norrifen.modifysbapp.model.AppInfo;

public interface HorizontalGridDownButton {

    public void setUpdateState(int newState);

    public void setOnClick(AppInfo appInfo, int index, GridDownHolder holder, Activity activity);

    public void setOnClick(AppInfo appInfo, GridDownHolder holder, Activity activity);

}
