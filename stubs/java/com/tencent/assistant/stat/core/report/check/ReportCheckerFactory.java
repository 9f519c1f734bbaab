/*
 * Part of the stand-in for the Tencent app-store SDK (its missing classes; the SDK's server is the
 * app's replacement server): the check for each type of app record (show 0, click 1, download 2/3,
 * install 4/8): "|"-separated fields, field 2 the time in ms, field 5 the SDK's source "800700",
 * and, except for shows, field 3 the app's id. Other types (17, the emulator hit) have no check.
 */
package com.tencent.assistant.stat.core.report.check;

import android.util.Pair;

public class ReportCheckerFactory {
    public static ReportChecker get(final int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
                return new ReportChecker() {
                    @Override
                    public Pair<Boolean, String> check(String content) {
                        String[] fields = content == null ? new String[0] : content.split("\\|", -1);
                        if (fields.length < 5 || !"800700".equals(fields[4])) {
                            return Pair.create(false, "field 5 is not the source 800700");
                        }
                        if (!fields[1].matches("\\d+")) {
                            return Pair.create(false, "field 2 is not a time");
                        }
                        if (type != 0 && (fields[2].isEmpty() || "null".equals(fields[2]))) {
                            return Pair.create(false, "field 3 has no app id");
                        }
                        return Pair.create(true, "");
                    }
                };
            default:
                return null;
        }
    }
}
