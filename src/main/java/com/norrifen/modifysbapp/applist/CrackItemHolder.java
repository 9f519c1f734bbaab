/*
 * View holder for one crack list row. It finds the row's child views once, then on each bind fills
 * the title, icon, comment count, size and summary from an AppInfo and adds a single tag label.
 * When the app's package is installed on the device, a header shows the installed label and icon
 * taken from PackageManager. Download button state comes from the inherited
 * PojieDownloadViewHolder bind, which runs after the row data is filled, and the button's click
 * handler is set last.
 */
package com.norrifen.modifysbapp.applist;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrifen.download.pojie.PojieDownloadViewHolder;
import com.norrifen.download.pojie.PojieDownButton;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.AppRankListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

public class CrackItemHolder extends PojieDownloadViewHolder {

    private TextView titleView;

    private TextView downloadCountView;

    private TextView fileSizeView;

    private LinearLayout tagContainer;
    private TextView contentView;
    private ImageView iconView;

    private ProgressBar progressBar;
    private TextView firstTagView;
    private TextView secondTagView;
    private PojieDownButton downButton;

    LinearLayout layoutB;
    LinearLayout layoutQ;


    Context context;
    private AppInfo appItem;

    AppRankListAdapter adapter;
    private boolean hasData;

    private View headLayout;
    private ImageView headIcon;
    private TextView headTitle;
    private TextView headCount;

    /**
     * Parallel arrays: tagNames[i] goes with the background tagColors[i], so createTagView accepts
     * only indices 0 to 4.
     */
    String[] tagNames = {"破解", "辅助", "礼包", "首发", "热门"};
    int[] tagColors = {R.color.blue, R.color.pulple_home, R.color.orange_home, R.color.green_home, R.color.red_home};

    boolean expanded = false;
    Activity activity;

    /**
     * Views are looked up once here. bind runs many times as the list recycles this row, so the
     * constructor stores nothing about a particular app, only the context.
     */
    public CrackItemHolder(Context context, View convertView) {
        titleView = (TextView) ViewUtil.findChildView(convertView, R.id.home_item_TitleTv);

        contentView = (TextView) ViewUtil.findChildView(convertView, R.id.home_item_ContentInfoTV);

        downloadCountView = (TextView) ViewUtil.findChildView(convertView, R.id.home_item_app_down_count_tv);

        fileSizeView = (TextView) ViewUtil.findChildView(convertView, R.id.home_item_app_file_size_tv);

        iconView = (ImageView) ViewUtil.findChildView(convertView, R.id.home_item_IconIV);

        tagContainer = (LinearLayout) ViewUtil.findChildView(convertView, R.id.tag_all);


        headLayout = (View) ViewUtil.findChildView(convertView, R.id.crack_app_item_head_layout);

        headIcon = (ImageView) ViewUtil.findChildView(convertView, R.id.crack_app_item_head_icon_iv);

        headTitle = (TextView) ViewUtil.findChildView(convertView, R.id.crack_app_item_head_title_tv);


        headCount = (TextView) ViewUtil.findChildView(convertView, R.id.crack_app_item_head_count_tv);
        progressBar = (ProgressBar) ViewUtil.findChildView(convertView, R.id.progress_horizontal);

        firstTagView = (TextView) ViewUtil.findChildView(convertView, R.id.home_item_appsss);
        secondTagView = (TextView) ViewUtil.findChildView(convertView, R.id.home_item_appss);


        downButton = (PojieDownButton) ViewUtil.findChildView(convertView, R.id.downbutton);


        layoutB = (LinearLayout) ViewUtil.findChildView(convertView, R.id.home_item_linear_layoutb);
        layoutQ = (LinearLayout) ViewUtil.findChildView(convertView, R.id.home_item_linear_layoustq);
        this.context = context;

    }

    private void bindData(AppInfo appItem, int position) {

        // Reset first because the holder is reused; otherwise a previous row's progress would stay
        // on screen until something sets it again.
        progressBar.setProgress(0);

        ViewUtil.setTextIfChanged(titleView, appItem.getTitle());

        // The gray background shows while the icon loads and when loading fails, and the source
        // image is cached on disk.
        Glide.with(context).load(appItem.getIcon()).placeholder(R.drawable.gray_bg).error
                (R.drawable.gray_bg).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade
                ().into(iconView);

        ViewUtil.setFormattedText(downloadCountView, R.string.vqs_general_item_comment, appItem
                .getCommentTotal());

        ViewUtil.setTextIfChanged(fileSizeView, appItem.getShowFileSize());

        ViewUtil.setHtmlText(contentView, appItem.getBriefContent());

        // Clearing first stops recycled rows from piling up tags, and only the first label, index
        // 0, is added.
        tagContainer.removeAllViews();
        tagContainer.addView(createTagView(0));

        // 已安装时显示本地应用的名称与图标
        PackageInfo packageInfo = PackageUtil.getPackageInfo(context.getPackageManager(), appItem.getPackName());

        // If the package is found on the device, the header shows its local label and icon.
        // Otherwise the header is hidden so a recycled row does not keep another app's header.
        if (!ValidationUtils.isEmptyValue(packageInfo)) {
            ViewUtil.setVisibility(View.VISIBLE, headLayout);
            String name = (packageInfo.applicationInfo.loadLabel(context.getPackageManager())
                    .toString());
            Drawable icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
            ViewUtil.setTextIfChanged(headTitle, name);
            headIcon.setImageDrawable(icon);
        } else
            ViewUtil.setVisibility(View.GONE, headLayout);

    }

    private TextView createTagView(int tagIndex) {

        TextView tag = new TextView(context);
        tag.setText(tagNames[tagIndex]);
        tag.setBackgroundResource(tagColors[tagIndex]);
        tag.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins and padding are raw pixels, while setTextSize(11) is in scaled pixels.
        params.setMargins(5, 0, 0, 0);
        tag.setLayoutParams(params);
        tag.setPadding(3, 2, 3, 2);
        tag.setGravity(Gravity.CENTER);
        tag.setTextSize(11);

        return tag;
    }

    /**
     * Stores the item and activity and fills the row data. The parent class then binds download
     * state to the button, progress bar, tag views and the two layouts, and the button's click
     * handler is attached after that.
     */
    public void bind(AppInfo appItem, int position, Activity activity) {

        this.appItem = appItem;

        this.activity = activity;

        bindData(appItem, position);

        bind(activity, appItem, downButton, progressBar, firstTagView, secondTagView, layoutB, layoutQ);

        downButton.setOnClick(appItem, this, activity);

    }


}
