/*
 * View holder for one update list row. It finds the child views and registers itself as their
 * click listener. On each bind it shows the title, a rounded icon, the new and current versions
 * cut to eight characters, the size, and update notes when there are any. Download button state is
 * bound by the inherited bindView, and the button's click handler is attached last. Clicking the
 * row area opens the app through AppNavigator, while the notes, their title and the more icon
 * switch the notes between one line and full height.
 */
package com.norrifen.modifysbapp.applist;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrifen.download.view.DownButton;
import com.norrifen.download.view.DownloadStateHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

public class UpdateItemHolder extends DownloadStateHolder   implements View.OnClickListener{

    private TextView titleView;
    private TextView newVersionView;
    private TextView versionView;
    private TextView fileSizeView;
    private ImageView iconView;
    private ImageView arrowIcon;

    private ProgressBar progressBar;
    private ImageView moreContentIcon;
    private TextView firstTagView;
    private TextView secondTagView;
    private DownButton downButton;


    LinearLayout layoutB;
    LinearLayout layoutQ;

    private TextView contentView;
    private View contentTitleView;
    private View relativeLayout;


    Context context;

    private AppInfo appItem;
    /**
     * While true, the next toggle makes the notes multi-line and sets this to false; the toggle
     * after that reverses both.
     */
    boolean expanded = true;

    UpdateAppAdapter adapter;

    Activity activity;

    public UpdateItemHolder(Context context, View convertView,
                            UpdateAppAdapter adapte) {
        adapter = adapte;
        this.context = context;

        // A failed lookup or cast is printed and ends the block, which leaves the later views null
        // and their listeners unset.
        try {
            titleView = (TextView) ViewUtil.findChildView(convertView, R.id.update_app_item_title_tv);

            newVersionView = (TextView) ViewUtil.findChildView(convertView, R.id.update_item_new_version_tv);

            versionView = (TextView) ViewUtil.findChildView(convertView, R.id.update_item_version_tv);

            fileSizeView = (TextView) ViewUtil.findChildView(convertView, R.id.update_item_file_size_tv);

            iconView = (ImageView) ViewUtil.findChildView(convertView, R.id.update_app_item_con_iv);

            arrowIcon = (ImageView) ViewUtil.findChildView(convertView, R.id.update_app_item_jiantou_icon_iv);

            progressBar = (ProgressBar) ViewUtil.findChildView(convertView, R.id.progress_horizontal);

            moreContentIcon = (ImageView) ViewUtil.findChildView(convertView, R.id.update_app_item_more_content_icon_iv);

            firstTagView = (TextView) ViewUtil.findChildView(convertView, R.id.home_item_appsss);
            secondTagView = (TextView) ViewUtil.findChildView(convertView, R.id.home_item_appss);


            downButton = (DownButton) ViewUtil.findChildView(convertView, R.id.downbutton);


            layoutB = (LinearLayout) ViewUtil.findChildView(convertView, R.id.home_item_linear_layoutb);
            layoutQ = (LinearLayout) ViewUtil.findChildView(convertView, R.id.home_item_linear_layoustq);

            contentView = (TextView) ViewUtil.findChildView(convertView, R.id.update_app_item_content_tv);
            contentTitleView = (View) ViewUtil.findChildView(convertView, R.id.update_app_item_content_title_tv);
            relativeLayout = (View) ViewUtil.findChildView(convertView, R.id.update_item_relative_layout);

            relativeLayout.setOnClickListener(this);
            // The whole row also listens, but onClick does nothing for it unless its id matches
            // one of the handled ids.
            convertView.setOnClickListener(this);
            contentView.setOnClickListener(this);
            contentTitleView.setOnClickListener(this);
            moreContentIcon.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindData(AppInfo appInfo) {
        this.appItem = appInfo;
        // Reset because the holder is reused across rows.
        progressBar.setProgress(0);

        ViewUtil.setTextIfChanged(titleView, appInfo.getTitle());

        Glide.with(context).load(appInfo.getIcon()).placeholder(R.drawable.gray_bg).error
                (R.drawable.gray_bg).bitmapTransform(new RoundedCornersTransformation
                (context)).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade
                ().centerCrop().into(iconView);

        // 版本号最多显示8个字符
        try {
            // Cut to eight characters, so 1.2.345.6789 becomes 1.2.345. An empty version clears
            // the view so a recycled row does not show the previous app's value.
            if (!ValidationUtils.isEmptyValue(appInfo.getNewVersion())) {
                String newVersion = (appInfo.getNewVersion().length() > 8) ? appInfo.getNewVersion()
                        .substring(0, 8) : appInfo.getNewVersion();
                ViewUtil.setTextIfChanged(newVersionView, newVersion);
            } else {
                ViewUtil.setTextIfChanged(newVersionView, "");
            }
            if (!ValidationUtils.isEmptyValue(appInfo.getVersion())) {
                String version = (appInfo.getVersion().length() > 8) ? appInfo.getVersion()
                        .substring(0, 8) : appInfo.getVersion();
                ViewUtil.setTextIfChanged(versionView, version);
            } else {
                ViewUtil.setTextIfChanged(versionView, "");
            }
        } catch (Exception e) {
        }
        ViewUtil.setTextIfChanged(fileSizeView, appInfo.getShowFileSize());


        // The notes views are shown only when brief content exists. Every view that triggers
        // toggleContent is hidden otherwise, so toggleContent cannot run with empty content.
        if (!ValidationUtils.isEmptyValue(appInfo.getBriefContent())) {
            ViewUtil.setVisibilityAll(View.VISIBLE, contentView, contentTitleView, moreContentIcon);
            arrowIcon.setImageResource(R.drawable.down_or_update_item_more_content_icon);
            ViewUtil.setTextIfChanged(contentView, Html.fromHtml(appInfo.getBriefContent()));
        } else {
            ViewUtil.setVisibilityAll(View.GONE, contentView, contentTitleView, moreContentIcon);
        }

    }

    /**
     * bindData sets appItem, which onClick and toggleContent read later. The inherited bindView
     * then updates download state, and the button's click handler is attached last.
     */
    public void bind(AppInfo appInfo, Activity activity) {
        bindData(appInfo);


        bindView(activity, appInfo, downButton, progressBar, firstTagView, secondTagView, layoutB, layoutQ);

        downButton.setOnClick(appInfo, this, activity);

    }

    @Override
    public void onClick(View v) {

        // The row area opens the app through AppNavigator, the three notes views toggle the notes,
        // and other ids do nothing.
        switch (v.getId()) {
            case R.id.update_item_relative_layout:
                AppNavigator.handleAppClick(appItem, context);
                break;
            case R.id.update_app_item_more_content_icon_iv:
            case R.id.update_app_item_content_title_tv:

            case R.id.update_app_item_content_tv:

                toggleContent();

                break;
            default:
                break;

        }
    }

    // 展开或收起更新内容
    private void toggleContent() {

        if (expanded) {
            moreContentIcon.setImageResource(R.drawable.down_or_update_item_shrinkage_content_icon);
            contentView.setSingleLine(false);
            expanded = false;
        } else {
            moreContentIcon.setImageResource(R.drawable.down_or_update_item_more_content_icon);
            contentView.setSingleLine(true);
            expanded = true;
        }
        // The text is set again after the line mode changes, using the stored appItem.
        ViewUtil.setTextIfChanged(contentView, Html.fromHtml(appItem.getBriefContent()));
    }
}
