/*
 * Validates statistics reports and forwards them to ReportManager. An unsupported type throws, and
 * content that fails its type's ReportChecker is dropped without an error. Exposure and click
 * reports (types 0 and 1) go through reportDeferred, and every other supported type goes through
 * report. printLog turns on verbose logging of each report and of each failed check.
 */
package com.tencent.assistant.supersdk.impl;

import android.util.Log;
import android.util.Pair;

import com.tencent.assistant.stat.core.report.ReportManager;
import com.tencent.assistant.stat.core.report.check.ReportChecker;
import com.tencent.assistant.stat.core.report.check.ReportCheckerFactory;
import com.tencent.assistant.supersdk.StatisticsManager;

public class StatisticsImpl implements StatisticsManager {
    private boolean logEnabled = false;

    /**
     * Supported types are 0 to 4, 8 and 17. For example, type 2 with valid content is sent at
     * once, type 0 is deferred and type 5 throws IllegalArgumentException.
     */
    @Override
    public void report(int type, String content) {
        int immediate = 1;
        if (isSupportedType(type)) {
            if (this.logEnabled) {
                Log.v("APILog", "上报类型： " + getTypeName(type) + " 上报内容： " + content);
            }
            if (checkContent(type, content)) {
                if (isExposureOrClick(type)) {
                    immediate = 0;
                }
                if (immediate != 0) {
                    ReportManager.getInstance().report(type, content);
                    return;
                } else {
                    ReportManager.getInstance().reportDeferred(type, content);
                    return;
                }
            }
            return;
        }
        throw new IllegalArgumentException("Do not support this type statistics data，不支持这种类型上报！");
    }

    private boolean isExposureOrClick(int type) {
        switch (type) {
            case 0:
            case 1:
                return true;
            default:
                return false;
        }
    }

    private boolean isSupportedType(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
            case 17:
                return true;
            default:
                return false;
        }
    }

    /**
     * A type with no checker accepts any content. The Pair holds the verdict first and the reason
     * second, and the reason is logged only when logging is on and the check fails.
     */
    private boolean checkContent(int type, String data) {
        ReportChecker checker = ReportCheckerFactory.get(type);
        if (checker == null) {
            return true;
        }
        Pair result = checker.check(data);
        if (!this.logEnabled) {
            return ((Boolean) result.first).booleanValue();
        }
        if (((Boolean) result.first).booleanValue()) {
            return ((Boolean) result.first).booleanValue();
        }
        Log.v("APILog", "检查结果不合法，原因： " + ((String) result.second));
        return ((Boolean) result.first).booleanValue();
    }

    @Override
    public void printLog(boolean isPrint) {
        this.logEnabled = isPrint;
    }

    /**
     * Used only for log text; type 17 and unknown types get an empty name.
     */
    private String getTypeName(int type) {
        switch (type) {
            case 0:
                return "曝光";
            case 1:
                return "点击";
            case 2:
                return "下载开始";
            case 3:
                return "下载成功";
            case 4:
                return "安装成功";
            case 8:
                return "安装开始";
            default:
                return "";
        }
    }
}
