/*
 * Binds one app row of a horizontal list from an AppInfo: title, download or comment count, HTML
 * description, rounded icon, tag chips, file size and a corner badge. The inherited
 * HorizontalDownHolder drives the DownButtonHA. Views are looked up once in the constructor and
 * reused on every bind. bind fills the content first, then calls the inherited bind with the
 * activity, item and button, then wires the button click to the same item.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.horizontalview.DownButtonHA;
import com.norrifen.download.horizontalview.HorizontalDownHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

/**
 * App_item的封装类
 */
public class HorizontalAppHolder2 extends HorizontalDownHolder {
    Activity activity;
    Context context;
    private AppInfo appInfo;
    //应用标题
    private TextView titleTv;
    //应用信息
    private TextView contentTv;
    //应用操作信息
    private TextView downCountTv;
    //应用大小
    private TextView fileSizeTv;
    //应用图标
    private ImageView iconIv;
    //应用分类标签
    LinearLayout tagContainer;
    private TextView markTv;
    //应用下载进度和状态
    private DownButtonHA downButton;

    /**
     * Delegates with selected set to false.
     */
    public HorizontalAppHolder2(Context context, View itemview) {
        this(context, itemview, false);
    }

    /**
     * A null itemview returns right after context is stored, leaving every view field null, so
     * such a holder must not be bound.
     */
    public HorizontalAppHolder2(Context context, View itemview, boolean selected) {
        this.context = context;
        if (itemview == null) return;
        //标签集合
        tagContainer = (LinearLayout) ViewUtil.findChildView(itemview, R.id.tag_all);
        //设置应用程序名称
        titleTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_TitleTv);
        //设置应用信息
        contentTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_ContentInfoTV);
        //设置应用操作信息
        downCountTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_app_down_count_tv);
        // 设置应用大小
        fileSizeTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_app_file_size_tv);
        //设置应用logo图标
        iconIv = (ImageView) ViewUtil.findChildView(itemview, R.id.home_item_IconIV);
        //设置角标
        markTv = (TextView) ViewUtil.findChildView(itemview, R.id.bt_title_middlde_markTv);
        //应用下载状态
        downButton = (DownButtonHA) ViewUtil.findChildView(itemview, R.id.downbutton);
    }
    //标签View---TextView控件
    private TextView createTagView(String color, String TagName) {
        TextView tagView = new TextView(context);
        tagView.setText(TagName);
        // Color.parseColor throws IllegalArgumentException on a colour string it can't parse,
        // which aborts the bind.
        tagView.setBackgroundColor(Color.parseColor(color));
        tagView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 0, 0, 0);
        tagView.setLayoutParams(params);
        tagView.setPadding(3, 2, 3, 2);
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextSize(11);
        return tagView;
    }

    public void bind(AppInfo appInfo, int position, Activity activity) {
        this.appInfo = appInfo;
        this.activity = activity;
        bindContent(appInfo, position);
        //应用图标并进行下载状态栏的设置
        bind(activity, appInfo, downButton);
        downButton.setOnClick(appInfo, this, activity);
    }


    private void bindContent(AppInfo appInfo, int position) {
        // The button background is set on every bind, ahead of the download state applied by the
        // inherited bind.
        downButton.setBackgrounds(R.drawable.downapp_news_background);
        //应用名称
        ViewUtil.setTextIfChanged(titleTv, appInfo.getTitle());

        // Only a pojie of exactly "1" shows the comment total. Otherwise the download size goes
        // through Long.valueOf and FileSizeUtils.formatCount before it fills the download string
        // resource.
        if (!"1".equals(appInfo.getPojie())) {
            //设置内容布局下载次数
            ViewUtil.setFormattedText(downCountTv, R.string.vqs_general_item_download, FileSizeUtils.formatCount(Long.valueOf(appInfo.getDownSize())));

        } else {
            //设置内容布局评论次数
            ViewUtil.setFormattedText(downCountTv, R.string.vqs_general_item_comment, appInfo.getCommentTotal());
        }

        //App简介相关信息描述
        ViewUtil.setHtmlText(contentTv, appInfo.getBriefContent());
        //应用图标
        Glide.with(context)
                .load(appInfo.getIcon()) //加载图片
                .placeholder(R.drawable.new_bg_error) //占位符
                .error(R.drawable.new_bg_error)
                .bitmapTransform(new RoundedCornersTransformation(context, 10)) //设置圆角
                .crossFade()
                .into(iconIv);

        //标签,判断标签是否为空,若不为空在设置内容信息
        tagContainer.removeAllViews();
        tagContainer.removeAllViews();
        // A null or empty tag list leaves the container empty after the clear; otherwise one chip
        // is added per tag, in list order.
        if (ValidationUtils.isNonEmptyList(appInfo.getTop_tag())) {
            for (int i = 0; i < appInfo.getTop_tag().size(); i++) {
                tagContainer.addView(createTagView(appInfo.getTop_tag().get(i).getColor(), appInfo.getTop_tag().get(i).getName()));
            }
        }

        // The size text is hidden only when exactly three chips were added. Every other count
        // makes it visible again and refreshes its text, undoing a GONE from an earlier bind.
        if (tagContainer.getChildCount() == 3) {
            fileSizeTv.setVisibility(View.GONE);
        } else {
            fileSizeTv.setVisibility(View.VISIBLE);
            ViewUtil.setTextIfChanged(fileSizeTv, appInfo.getShowFileSize());
        }
        //给角标进行重新设定
        if (position == 0) {
            // The badge appears only at position 0. Every other position hides it, so a view
            // reused from the first row doesn't keep it.
            markTv.setVisibility(View.VISIBLE);
            markTv.setText("小编极力推荐");
        } else {
            markTv.setVisibility(View.GONE);
        }
    }


}
