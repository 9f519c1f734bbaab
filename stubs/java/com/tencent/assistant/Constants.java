/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes): the SDK's server for
 * each work mode. Every mode talks to the app's server address setting; the mode goes along as a
 * parameter.
 */
package com.tencent.assistant;

import com.norrifen.modifysbapp.config.AppConstants;

public class Constants {
    public static class ModeNames {
        public static final String DEFAULT = AppConstants.apiHost + "/supersdk?mode=release";
        public static final String MODE_ONE = AppConstants.apiHost + "/supersdk?mode=debug";
        public static final String MODE_TWO = AppConstants.apiHost + "/supersdk?mode=test";
    }
}
