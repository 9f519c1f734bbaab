/*
 * Contract for a download button: show a status code as text and wire click handling.
 */
package com.norrifen.download.box;

import android.app.Activity;

import com.norrifen.modifysbapp.model.AppInfo;

/**
 * 此类的职责就是封装 “下载” 按钮的点击事件和状态更新
 */

public interface DownButtonView {
    void setUpdateState(int oldState);

    void setOnClick(AppInfo appInfopar, BoxDownHolder holder, Activity activity);
}
