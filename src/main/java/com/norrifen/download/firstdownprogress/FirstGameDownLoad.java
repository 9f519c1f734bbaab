package com.norrifen.download.firstdownprogress;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.norrifen.download.contentProgres.DownContentD;
import com.norrifen.modifysbapp.model.AppInfo;

/**
 * 首发游戏列表里的下载条：DownContentD，没有要切换的 ViewPager。
 */
public class FirstGameDownLoad extends DownContentD {

    public FirstGameDownLoad(Context context) {
        super(context);
    }

    public FirstGameDownLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClick(AppInfo appInfo, DownloadProgressHolder holder, Activity activity, String gameType) {
        setOnClick(null, appInfo, holder, activity, gameType);
    }
}
