package com.norrifen.download.archive;

import android.app.Activity;
import android.widget.TextView;

import com.norrifen.modifysbapp.model.AppInfo;

/**
 * 描述: 下载按钮界面接口 </br>
 */
public interface DownButtonView {

    //设置下载图标的状态
    public void setUpdateState(int statevalue);

    //设置下载按钮的点击事件
    public void setOnClick(AppInfo appInfo, DownloadHolder holder, Activity activity, TextView statetextview);
}
