/*
 * Binds one ranking row from an AppInfo: rank number, title, score text, star rating and a
 * circular thumbnail. Although the class extends DownloadStateHolder, its bind only fills content
 * and calls no inherited download binding. The constructor caches the views, and the
 * three-argument form also records showRank.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.view.DownloadStateHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CircleTransform;

/**
 * APP排行榜数据Holder类
 */
public class RankHolder extends DownloadStateHolder {
    String appId;
    TextView scoreTv;
    Context context;
    private AppInfo appInfo;
    Activity activity;
    String pendingId;
    private TextView rankTv;
    private ImageView iconIv;
    private TextView titleTv;
    private RatingBar ratingBar;

    private boolean showRank;

    public RankHolder(Context context, View itemview) {
        this.context = context;
        // A null itemview returns with only context stored, so such a holder has no views to bind.
        if (itemview == null) return;
        //设置应用程序名称
        titleTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_TitleTv);
        //评分
        scoreTv = (TextView) ViewUtil.findChildView(itemview, R.id.comment_ScoreTV);
        //应用图标
        iconIv = (ImageView) ViewUtil.findChildView(itemview, R.id.home_item_IconIV);
        //排名
        rankTv = (TextView) ViewUtil.findChildView(itemview, R.id.rank_item_number_tv);
        //Ratingbar
        ratingBar = (RatingBar) ViewUtil.findChildView(itemview, R.id.content_detail_ratingbar);

    }

    /**
     * Runs the view lookups first, then records showRank.
     */
    public RankHolder(Context context, View itemview, boolean showRank) {
        this(context, itemview);
        this.showRank = showRank;
    }

    public void bind(AppInfo appInfo, int position, Activity activity) {
        this.appInfo = appInfo;
        this.activity = activity;
        bindContent(appInfo, position);
    }

    /**
     * The rank shows position + 1, so position 0 reads 1. The score is written with a 分 suffix and
     * also parsed with Float.valueOf for the star rating; for example, a score of 4.5 gives "4.5分"
     * and 4.5 stars. The thumbnail shows gray_circle while loading and a ring drawable on failure,
     * and it is cropped round. The item's app id is copied into appId.
     */
    private void bindContent(AppInfo appInfo, int position) {
        //显示排名
        rankTv.setText("" + (position + 1));
        //应用程序名称
        ViewUtil.setTextIfChanged(titleTv, appInfo.getTitle());
        //评分
        ViewUtil.setTextIfChanged(scoreTv, appInfo.getCommentScore() + "分");


        //应用图标
        Glide.with(context)
                .load(appInfo.getThumb()) //加载图片
                .placeholder(R.drawable.gray_circle) //占位符
                .error(R.drawable.shape_ring_drawable)
                .bitmapTransform(new CircleTransform(context)) //设置圆形
                .crossFade()
                .into(iconIv);
        //设置星级
        ratingBar.setRating(Float.valueOf(appInfo.getCommentScore()));
        //获取appid
        appId=appInfo.getAppID();
    }


}
