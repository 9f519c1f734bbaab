/*
 * Binds one time-limited app row from an AppInfo: an optional time header, title, tag chips,
 * download or comment count, file size, HTML description and rounded icon. The inherited
 * DownloadStateHolder drives the DownButton, progress bar and count texts. bind stores the item
 * and activity, runs bindContent, passes the download widgets to bindView, then wires the button
 * click. With compact set, bindContent only resets the progress bar and leaves texts, tags and
 * icon untouched, while download state is still bound.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.view.DownButton;
import com.norrifen.download.view.DownloadStateHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

/*
* 限时应用 Item 操作等
* */
public class TimedAppHolder extends DownloadStateHolder {
    Activity activity;
    Context context;
    private AppInfo appInfo;
    private TextView timeTv;
    private TextView titleTv;
    private TextView contentTv;
    private TextView downCountTv;
    private TextView fileSizeTv;
    private ImageView iconIv;
    private LinearLayout timeLayout;
    private ProgressBar progressBar;
    private TextView appCountTv;
    private TextView appSizeTv;
    private DownButton downButton;
    LinearLayout leftLayout;
    LinearLayout rightLayout;
    LinearLayout tagContainer;


    /**
     * Defaults to false; only the three-argument constructor sets it.
     */
    private boolean compact;//为true时不绑定内容

    /**
     * The null check comes before context is stored, so a null itemview leaves context and every
     * view field null, and such a holder cannot be bound.
     */
    public TimedAppHolder(Context context, View itemview) {
        if (itemview == null) return;
        this.context = context;
        timeTv = (TextView) ViewUtil.findChildView(itemview, R.id.top_tv);
        tagContainer = (LinearLayout) ViewUtil.findChildView(itemview, R.id.tag_all);
        titleTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_TitleTv);
        contentTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_ContentInfoTV);
        downCountTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_app_down_count_tv);
        fileSizeTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_app_file_size_tv);
        iconIv = (ImageView) ViewUtil.findChildView(itemview, R.id.home_item_IconIV);

        timeLayout = (LinearLayout) ViewUtil.findChildView(itemview, R.id.linear);
        progressBar = (ProgressBar) ViewUtil.findChildView(itemview, R.id.progress_horizontal);
        appCountTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_appsss);
        appSizeTv = (TextView) ViewUtil.findChildView(itemview, R.id.home_item_appss);
        downButton = (DownButton) ViewUtil.findChildView(itemview, R.id.downbutton);
        leftLayout = (LinearLayout) ViewUtil.findChildView(itemview, R.id.home_item_linear_layoutb);
        rightLayout = (LinearLayout) ViewUtil.findChildView(itemview, R.id.home_item_linear_layoustq);
    }

    /**
     * Runs the view lookups first, then records compact.
     */
    public TimedAppHolder(Context context, View itemview, boolean compact) {
        this(context, itemview);
        this.compact = compact;
    }

    /*  限时应用内容信息   */
    public void bind(AppInfo appInfo, Activity activity) {
        this.appInfo = appInfo;
        this.activity = activity;
        bindContent(appInfo);
        bindView(activity, appInfo, downButton, progressBar,
                appCountTv, appSizeTv, leftLayout, rightLayout);
        downButton.setOnClick(appInfo, this, activity);
    }

    /**
     * Uses the same chip style as the other row holders. Color.parseColor throws
     * IllegalArgumentException on a colour it can't parse, which aborts the bind.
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


    /**
     * In the full path, a pojie of exactly "1" shows the comment total. Any other value shows the
     * download size, converted with Long.valueOf and shortened by FileSizeUtils.formatCount. The
     * file size is always shown here, whatever the number of chips.
     */
    private void bindContent(AppInfo appInfo) {
        // Progress is zeroed on every bind, compact or not, before bindView runs for the new item,
        // so a reused row starts from 0.
        progressBar.setProgress(0);
        if (!compact) {
            //如果为空
            if (ValidationUtils.isEmpty(appInfo.getInputtime())) {
                // An empty input time hides the whole time layout. A non-empty one is written and
                // the layout shown again, undoing an earlier hide.
                timeLayout.setVisibility(View.GONE);
            } else {
                timeTv.setText(appInfo.getInputtime());
                timeLayout.setVisibility(View.VISIBLE);
            }
            //应用程序名称
            ViewUtil.setTextIfChanged(titleTv, appInfo.getTitle());
            //标签布局
            tagContainer.removeAllViews();
            // Chips are cleared and then rebuilt, one per tag, so rebinding doesn't accumulate
            // them; a null or empty list leaves none.
            if (ValidationUtils.isNonEmptyList(appInfo.getTop_tag())) {
                for (int i = 0; i < appInfo.getTop_tag().size(); i++) {
                    tagContainer.addView(createTagView(appInfo.getTop_tag().get(i).getColor(), appInfo.getTop_tag().get(i).getName()));
                }
            }
            //应用的下载次数
            if (!"1".equals(appInfo.getPojie())) {
                //设置内容布局下载次数
                ViewUtil.setFormattedText(downCountTv, R.string.vqs_general_item_download, FileSizeUtils.formatCount(Long.valueOf(appInfo.getDownSize())));
            } else {
                //设置内容布局评论次数
                ViewUtil.setFormattedText(downCountTv, R.string.vqs_general_item_comment, appInfo.getCommentTotal());
            }
            //文件大小
            ViewUtil.setTextIfChanged(fileSizeTv, appInfo.getShowFileSize());
            //内容信息布局的显示
            ViewUtil.setHtmlText(contentTv, appInfo.getBriefContent());
            // gray_bg covers loading and failure, and the icon is drawn with rounded corners.
            Glide.with(context)
                    .load(appInfo.getIcon()) //加载图片
                    .placeholder(R.drawable.gray_bg) //占位符
                    .error(R.drawable.gray_bg)
                    .bitmapTransform(new RoundedCornersTransformation(context)) //设置圆角
                    .crossFade()
                    .into(iconIv);
        }
    }
}
