/*
 * Contract for a horizontal download button that shows a download state value and binds clicks to
 * an app, its HorizontalDownHolder and an activity.
 */
package com.norrifen.download.horizontalview;

import android.app.Activity;

import com.norrifen.modifysbapp.model.AppInfo;

public interface HorizontalDownButton {

    public void setUpdateState(int newState);

    public void setOnClick(AppInfo appInfo, HorizontalDownHolder holder, Activity activity);

}
