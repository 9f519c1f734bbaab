/*
 * Binds one app shown in a ranking header from an AppInfo: icon, name, size and a download or
 * comment count, with a DownButtonHDownGrid driven by the inherited GridDownHolder. bind first
 * writes statistics fields onto the AppInfo itself, then fills the content, applies download state
 * and wires the button click with the position. The activity comes through the constructor and is
 * reused for every bind.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.horizontalgriddown.DownButtonHDownGrid;
import com.norrifen.download.horizontalgriddown.GridDownHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

/*
 * 排行榜头部APP对应Holder类
 */
public class RankingHeadHolder extends GridDownHolder {
    private Context context;
    private ImageView iconIv;
    private TextView nameTv;
    private TextView sizeTv;
    private TextView downTv;
    private DownButtonHDownGrid downButton;
    private AppInfo appInfo;
    Activity activity;
    /**
     * platform and page are copied onto each bound item as they stand at bind time, and are null
     * if never assigned.
     */
    String platform;//平台类型
    String page;//页面信息

    public RankingHeadHolder(Context context, View itemview, Activity activity) {
        this.context = context;
        this.activity = activity;
        iconIv = (ImageView) ViewUtil.findChildView(itemview, R.id.rankinglist_head_app3);//应用图标
        nameTv = (TextView) ViewUtil.findChildView(itemview, R.id.rankinglist_head_tv_appname3);//应用名
        downTv = (TextView) ViewUtil.findChildView(itemview, R.id.rankinglist_head_tv_appdown3);//下载次数
        downButton = (DownButtonHDownGrid) ViewUtil.findChildView(itemview, R.id.rankinglist_head_ib_down3);//进度
        sizeTv = (TextView) ViewUtil.findChildView(itemview, R.id.rankinglist_head_tv_appsize3);//应用大小
    }

    /**
     * The recorded position is one-based, so position 0 is stored as 1. These setters change the
     * passed AppInfo itself, so anything holding that object sees the position, platform and page.
     */
    public void bind(AppInfo appInfo, int position) {
        this.appInfo = appInfo;
        //用于统计数据采集
        appInfo.setUs_position(position + 1);
        appInfo.setUs_platFom(platform);
        appInfo.setUs_page(page);
        bindContent(appInfo, position);//设置信息
        bind(activity, appInfo, downButton);
        // Unlike the other holders, this button click also receives the position.
        downButton.setOnClick(appInfo, position, this, activity);
    }
    /**
     * A pojie of exactly "1" shows the comment total through a string resource. Otherwise the
     * download count formatted by FileSizeUtils.formatCount gets a literal 次下载 suffix appended.
     */
    private void bindContent(AppInfo appInfo, int position) {
        //应用的下载次数
        if ("1".equals(appInfo.getPojie())) {
            //设置内容布局评论次数
            ViewUtil.setFormattedText(downTv, R.string.vqs_general_item_comment, appInfo.getCommentTotal());
        } else {
            //设置内容布局下载次数
            downTv.setText(FileSizeUtils.formatCount(Long.valueOf(appInfo.getDownSize())) + "次下载");
        }
        // def_app_item_icon shows while loading and on failure, and the icon is drawn with rounded
        // corners.
        Glide.with(context)
                .load(appInfo.getIcon()) //加载图片
                .placeholder(R.drawable.def_app_item_icon) //占位符
                .error(R.drawable.def_app_item_icon)
                .bitmapTransform(new RoundedCornersTransformation(context)) //设置圆角
                .crossFade()
                .into(iconIv);
        nameTv.setText(appInfo.getTitle()); //应用程序名称
        sizeTv.setText(appInfo.getShowFileSize());//应用大小
    }
}
