/*
 * Stand-in for Umeng analytics' MobclickAgent (an outside analytics SDK that no registry serves).
 * A plain stand-in: it accepts the app's session, page and event calls and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static EScenarioType scenarioType;
    private static boolean activityDurationTrack;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onKillProcess(Context context) {
    }
}
