/*
 * Binds one numbered row of a hot-search list from an AppInfo: rank colour and number, keyword
 * header with search count, tag chips, download or comment count, file size, HTML description and
 * rounded icon. The inherited DownloadStateHolder logic drives the DownButton, progress bar and
 * count texts. The constructor looks up every child view once and makes this holder the click
 * listener of the header and item layouts. bind stores the item and activity, fills the content,
 * then hands the download widgets to bindView and the button. onClick reads the stored item, so it
 * acts on whatever bind last received.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.view.DownButton;
import com.norrifen.download.view.DownloadStateHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.SearchActivity2;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

/**
 * 单个应用实现下载功能的Holder类型元素
 */
public class AppItemHolder2 extends DownloadStateHolder implements View.OnClickListener {
    private TextView titleTv;
    private TextView contentTv;
    private TextView downCountTv;
    private TextView fileSizeTv;
    private ImageView iconIv;
    private TextView numberTv;
    private TextView headTitleTv;
    private TextView headCountTv;
    private DownButton downButton;
    private ProgressBar progressBar;
    private TextView appCountTv;
    private TextView appSizeTv;
    LinearLayout leftLayout;
    LinearLayout rightLayout;
    Activity activity;
    LinearLayout tagContainer;
    private Context context;
    boolean enabled = false;

    /**
     * The header and item layouts stay local because they only need this listener attached, and
     * onClick tells them apart by id. Context is kept for createTagView and Glide during bind.
     */
    public AppItemHolder2(Context context, View itemview) {
        tagContainer = (LinearLayout) ViewUtil.findChildView(itemview, R.id.tag_all);
        titleTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_TitleTv);
        contentTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_ContentInfoTV);
        downCountTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_app_down_count_tv);
        fileSizeTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_app_file_size_tv);
        iconIv = (ImageView) ViewUtil.findChildView(itemview, R.id.home_item_IconIV);
        numberTv = (TextView) ViewUtil.findChildView(itemview, R.id.hot_search_list_item_number_tv);
        headTitleTv = (TextView) ViewUtil.findChildView(itemview, R.id.hot_search_list_head_item_title_tv);
        headCountTv = (TextView) ViewUtil.findChildView(itemview, R.id.hot_search_list_head_item_count_tv);
        View headLayout = (View) ViewUtil.findChildView(itemview, R.id.hot_search_list_head_item_layout);
        View itemLayout = (View) ViewUtil.findChildView(itemview, R.id.hot_search_list_item_layout);
        downButton = (DownButton) ViewUtil.findChildView(itemview, R.id.downbutton);

        progressBar = (ProgressBar) ViewUtil.findChildView(itemview, R.id.progress_horizontal);
        appCountTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_appsss);
        appSizeTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_appss);
        leftLayout = (LinearLayout) ViewUtil.findChildView(itemview, R.id.home_item_linear_layoutb);
        rightLayout = (LinearLayout) ViewUtil.findChildView(itemview, R.id.home_item_linear_layoustq);
        headLayout.setOnClickListener(this);
        itemLayout.setOnClickListener(this);
        this.context = context;
    }

    /**
     * Builds one tag chip in code: white 11sp text centred on a solid background, with
     * wrap-content size and a 5px left margin so neighbouring chips in tagContainer don't touch.
     * Color.parseColor throws IllegalArgumentException for a colour string it can't parse, which
     * aborts the bind.
     */
    private TextView createTagView(String color, String TagName) {
        TextView tagView = new TextView(context);
        tagView.setText(TagName);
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

    private AppInfo appInfo;

    /**
     * bindContent runs before bindView, so texts and tags are in place before download state is
     * applied. The button then receives the same AppInfo, this holder and the activity.
     */
    public void bind(AppInfo appInfo, int position, Activity activity) {
        this.activity = activity;
        this.appInfo = appInfo;
        bindContent(appInfo, position);
        bindView(activity, appInfo, downButton, progressBar, appCountTv, appSizeTv, leftLayout, rightLayout);
        downButton.setOnClick(appInfo, this, activity);
    }

    private void bindContent(AppInfo appInfo, int position) {
        // Colour depends on the zero-based position: 0, 1 and 2 each get their own highlight
        // colour, and every later position gets grey. The number written is position + 1, so
        // position 0 shows 1 and position 7 shows 8.
        switch (position) {
            case 0:
                numberTv.setTextColor(Color.rgb(255, 8, 8));
                break;
            case 1:
                numberTv.setTextColor(Color.rgb(248, 124, 32));
                break;
            case 2:
                numberTv.setTextColor(Color.rgb(76, 174, 249));
                break;
            default:
                numberTv.setTextColor(Color.rgb(119, 119, 119));
                break;
        }
        ViewUtil.setIntText(numberTv, position + 1);
        ViewUtil.setTextIfChanged(titleTv, appInfo.getTitle()); //应用程序名称
        ViewUtil.setTextIfChanged(headTitleTv, appInfo.getKeyword());
        ViewUtil.setFormattedText(headCountTv, R.string.hot_search_list_head_item_hot_info, appInfo.getSearchCount());
        //标签
        tagContainer.removeAllViews();
        // The container is emptied just above because bind can run again on the same views, and
        // without that chips from an earlier item would pile up. A null or empty tag list leaves
        // it empty; otherwise one chip is added per tag, in list order.
        if (ValidationUtils.isNonEmptyList(appInfo.getTop_tag())) {
            for (int i = 0; i < appInfo.getTop_tag().size(); i++) {
                tagContainer.addView(createTagView(appInfo.getTop_tag().get(i).getColor(), appInfo.getTop_tag().get(i).getName()));
            }
        }
        //应用的下载次数
        if (!"1".equals(appInfo.getPojie())) {
            // Only a pojie value of exactly "1" switches to the comment total. Any other value
            // shows the download count, including null, since equals is called on the literal.
            ViewUtil.setFormattedText(downCountTv, R.string.vqs_general_item_download, appInfo.getDownSize());
            //设置内容布局下载次数
        } else {
            ViewUtil.setFormattedText(downCountTv, R.string.vqs_general_item_comment, appInfo.getCommentTotal());
            //设置内容布局评论次数
        }
        //标签数判断和文件大小显示的判断
        if (tagContainer.getChildCount() >= 3) {
            // With three or more chips the size text is hidden to leave room. With zero to two it
            // is made visible again, undoing a GONE left by an earlier bind, and its text is
            // refreshed.
            fileSizeTv.setVisibility(View.GONE);
        } else {
            fileSizeTv.setVisibility(View.VISIBLE);
            ViewUtil.setTextIfChanged(fileSizeTv, appInfo.getShowFileSize());
        }
        ViewUtil.setHtmlText(contentTv, appInfo.getBriefContent());
        // gray_bg shows while loading and on failure, and loading into iconIv replaces any request
        // still pending from an earlier bind of this view.
        Glide.with(context)
                .load(appInfo.getIcon()) //加载图片
                .placeholder(R.drawable.gray_bg) //占位符
                .error(R.drawable.gray_bg)
                .bitmapTransform(new RoundedCornersTransformation(context)) //设置圆角
                .crossFade()
                .into(iconIv);
    }
    @Override
    public void onClick(View view) {
        // Only the two layouts registered in the constructor use this listener; any other id falls
        // through without action.
        switch (view.getId()) {
            case R.id.hot_search_list_head_item_layout:
                Bundle mBundle = new Bundle();
                mBundle.putString("searchName", appInfo.getKeyword());
                // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity. The
                // search is seeded with the displayed keyword.
                AppNavigator.startActivityWithBundleAndFlags(context, SearchActivity2.class, mBundle, Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case R.id.hot_search_list_item_layout:
                AppNavigator.handleAppClick(appInfo, context);
                break;
        }
    }
}
