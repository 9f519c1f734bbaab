/*
 * Fills a download-capable app row that can show a choice marker in place of its button, and
 * passes the download widgets to the DownloadStateHolder base. Both bind overloads run the same
 * three steps in order. First comes content from the AppInfo, then the base bindView with the
 * button, progress bar, labels and layouts. Last, the button's click is wired to this holder and
 * the activity. Content binding sets both sides of each visibility pair on every path, and tag
 * chips are cleared and rebuilt each time, so a reused row carries nothing over.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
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

public class ChoiceAppHolder extends DownloadStateHolder {
    private AppInfo appInfo;
    private Context context;
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private TextView downCountView;
    private TextView fileSizeView;
    private LinearLayout tagLayout;
    private Activity activity;
    private TextView firstLabel, secondLabel;
    LinearLayout actionLayout;
    LinearLayout footerLayout;
    private TextView choiceView;
    /**
     * Set only by the four-argument constructor; the other constructors leave them null.
     */
    private String extraKeyOne, extraKeyTwo;
    private ProgressBar progressBar;
    private DownButton downButton;

    /**
     * context is assigned before the null check, so it is kept even when view is null and every
     * child view stays null.
     */
    public ChoiceAppHolder(Context context, View view) {
        this.context = context;
        if (view != null) {
            tagLayout = (LinearLayout) ViewUtil.findChildView(view, R.id.tag_all);
            titleView = (TextView) ViewUtil.findChildView(view, R.id.home_item_TitleTv);
            contentView = (TextView) ViewUtil.findChildView(view, R.id.home_item_ContentInfoTV);
            downCountView = (TextView) ViewUtil.findChildView(view, R.id.home_item_app_down_count_tv);
            fileSizeView = (TextView) ViewUtil.findChildView(view, R.id.home_item_app_file_size_tv);
            iconView = (ImageView) ViewUtil.findChildView(view, R.id.home_item_IconIV);
            progressBar = (ProgressBar) ViewUtil.findChildView(view, R.id.progress_horizontal);
            firstLabel = (TextView) ViewUtil.findChildView(view, R.id.home_item_appsss);
            secondLabel = (TextView) ViewUtil.findChildView(view, R.id.home_item_appss);
            downButton = (DownButton) ViewUtil.findChildView(view, R.id.downbutton);
            actionLayout = (LinearLayout) ViewUtil.findChildView(view, R.id.home_item_linear_layoutb);
            footerLayout = (LinearLayout) ViewUtil.findChildView(view, R.id.home_item_linear_layoustq);
            choiceView = (TextView) ViewUtil.findChildView(view, R.id.home_item_choice_tv);
        }
    }

    /**
     * Performs the same lookups as the two-argument constructor, plus storing the two extra keys.
     */
    public ChoiceAppHolder(Context context, View view, String extraKeyOne, String extraKeyTwo) {
        this.context = context;
        this.extraKeyOne = extraKeyOne;
        this.extraKeyTwo = extraKeyTwo;

        if (view != null) {
            tagLayout = (LinearLayout) ViewUtil.findChildView(view, R.id.tag_all);
            titleView = (TextView) ViewUtil.findChildView(view, R.id.home_item_TitleTv);
            contentView = (TextView) ViewUtil.findChildView(view, R.id.home_item_ContentInfoTV);
            downCountView = (TextView) ViewUtil.findChildView(view, R.id.home_item_app_down_count_tv);
            fileSizeView = (TextView) ViewUtil.findChildView(view, R.id.home_item_app_file_size_tv);
            iconView = (ImageView) ViewUtil.findChildView(view, R.id.home_item_IconIV);
            progressBar = (ProgressBar) ViewUtil.findChildView(view, R.id.progress_horizontal);
            firstLabel = (TextView) ViewUtil.findChildView(view, R.id.home_item_appsss);
            secondLabel = (TextView) ViewUtil.findChildView(view, R.id.home_item_appss);
            downButton = (DownButton) ViewUtil.findChildView(view, R.id.downbutton);
            actionLayout = (LinearLayout) ViewUtil.findChildView(view, R.id.home_item_linear_layoutb);
            footerLayout = (LinearLayout) ViewUtil.findChildView(view, R.id.home_item_linear_layoustq);
            choiceView = (TextView) ViewUtil.findChildView(view, R.id.home_item_choice_tv);
        }
    }

    /**
     * The compact flag is ignored; the row binds in full either way.
     */
    public ChoiceAppHolder(Context context, View view, boolean compact) {
        this(context, view);
    }

    /**
     * Builds a chip with white text on the parsed color, 11sp text, a 5px left margin and 3px
     * horizontal, 2px vertical padding; Color.parseColor throws IllegalArgumentException for a
     * color string it cannot read.
     */
    private TextView createTagView(String color, String name) {
        TextView tagView = new TextView(context);

        tagView.setText(name);
        tagView.setBackgroundColor(Color.parseColor(color));
        tagView.setTextColor(Color.WHITE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 0, 0, 0);
        tagView.setLayoutParams(params);
        tagView.setPadding(3, 2, 3, 2);
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextSize(11);
        return tagView;
    }

    public void bind(AppInfo appInfo, Activity activity) {
        this.appInfo = appInfo;
        this.activity = activity;
        bindContent(appInfo);
        bindView(activity, appInfo, downButton, progressBar, firstLabel, secondLabel, actionLayout, footerLayout);
        downButton.setOnClick(appInfo, this, activity);
    }

    /**
     * Behaves exactly as the two-argument bind; position does not change the result.
     */
    public void bind(AppInfo appInfo, Activity activity, int position) {
        this.appInfo = appInfo;
        this.activity = activity;
        bindContent(appInfo);
        bindView(activity, appInfo, downButton, progressBar, firstLabel, secondLabel, actionLayout, footerLayout);
        downButton.setOnClick(appInfo, this, activity);
    }

    private void bindContent(AppInfo data) {
        // Zeroed before bindView receives the bar, so each bind starts from no progress.
        this.progressBar.setProgress(0);
        ViewUtil.setTextIfChanged(this.titleView, data.getTitle());
        // Exactly "1" selects the comment total; null or any other pojie value shows the download
        // count formatted by FileSizeUtils.formatCount.
        if (!"1".equals(data.getPojie())) {
            ViewUtil.setFormattedText(this.downCountView, R.string.vqs_general_item_download, FileSizeUtils.formatCount(Long.valueOf(data.getDownSize())));
        } else {
            ViewUtil.setFormattedText(this.downCountView, R.string.vqs_general_item_comment, data.getCommentTotal());
        }
        ViewUtil.setHtmlText(this.contentView, data.getBriefContent());
        // The icon is loaded without a corner transformation, with def_app_item_icon shown while
        // loading and on failure.
        Glide.with(context).load(data.getIcon()).placeholder(R.drawable.def_app_item_icon).error(R.drawable.def_app_item_icon).crossFade().into(iconView);
        // Exactly three tags on the item hide the file size. Otherwise the size text is shown.
        if (ValidationUtils.isNonEmptyList(data.getTop_tag()) && data.getTop_tag().size() == 3) {
            this.fileSizeView.setVisibility(View.GONE);
        } else {
            this.fileSizeView.setVisibility(View.VISIBLE);
            ViewUtil.setTextIfChanged(this.fileSizeView, data.getShowFileSize());
        }
        // Only an isChoice of exactly "1" shows choiceView; an empty value or any other value
        // shows the download button and hides the marker.
        if (ValidationUtils.isNotEmptyValue(data.getIsChoice())) {
            if ("1".equals(data.getIsChoice())) {
                // INVISIBLE keeps the space the button occupies in the layout, while choiceView
                // switches between VISIBLE and GONE.
                this.downButton.setVisibility(View.INVISIBLE);
                this.choiceView.setVisibility(View.VISIBLE);
            } else {
                this.downButton.setVisibility(View.VISIBLE);
                this.choiceView.setVisibility(View.GONE);
            }
        } else {
            this.downButton.setVisibility(View.VISIBLE);
            this.choiceView.setVisibility(View.GONE);
        }

        // Clearing first removes chips left from the item this reused row showed before; a row
        // bound to three tags and then to none ends with no chips.
        tagLayout.removeAllViews();
        if (ValidationUtils.isNonEmptyList(data.getTop_tag())) {
            int i = 0;
            for (; i < data.getTop_tag().size(); i++) {
                tagLayout.addView(createTagView(data.getTop_tag().get(i).getColor(), data.getTop_tag().get(i).getName()));
            }
        }

    }
}
