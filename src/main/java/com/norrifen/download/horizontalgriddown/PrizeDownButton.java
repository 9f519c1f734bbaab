/*
 * Contract for a prize download button that shows a download state value and binds clicks to an
 * app, its PrizeDownHolder and an activity.
 */
package com.norrifen.download.horizontalgriddown;

import android.app.Activity;

import com.norrifen.modifysbapp.model.AppInfo;

public interface PrizeDownButton {

    public void setUpdateState(int newState);

    public void setOnClick(AppInfo appInfo, PrizeDownHolder holder, Activity activity);

}
