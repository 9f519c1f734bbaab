package com.norrifen.modifysbapp.app;

import android.app.Activity;

/** StatusBarHelper under the name CompanyContentPagerActivity uses. */
public class StatusBarTintHelper extends StatusBarHelper {

    public StatusBarTintHelper(Activity activity) {
        super(activity);
    }
}
