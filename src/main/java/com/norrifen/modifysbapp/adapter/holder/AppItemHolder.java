/*
 * Fills a download-capable app row from an AppInfo and hands the row's download button, progress
 * bar, labels and layouts to the DownloadStateHolder base. bind writes the item's own content
 * first, then calls the base bindView, then wires the button's click to this holder and the
 * activity. The compact flag can be set only through the three-argument constructor. When it is
 * true, content binding is cut down to a progress reset. Views are looked up once in the
 * constructor and reused on every bind.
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
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

public class AppItemHolder extends DownloadStateHolder {

	private AppInfo appInfo;
	private ImageView iconView;
	private TextView titleView;
	private TextView tagContainerView;
	private TextView contentView;
	private TextView downCountView;
	private TextView fileSizeView;
	LinearLayout tagLayout;
	Activity activity;
	Context context;
	private TextView firstLabel, secondLabel;

	private DownButton downButton;
	LinearLayout actionLayout;
	LinearLayout footerLayout;
	private ProgressBar progressBar;
	private boolean compact;

	/**
	 * When view is null no field is assigned, context included.
	 */
	public AppItemHolder(Context context, View view) {
		if (view != null) {
			this.context = context;
			tagLayout = (LinearLayout) ViewUtil.findChildView(view, R.id.tag_all);
			this.titleView = (TextView) ViewUtil.findChildView(view, R.id.home_item_TitleTv);
			this.contentView = (TextView) ViewUtil.findChildView(view, R.id.home_item_ContentInfoTV);
			this.downCountView = (TextView) ViewUtil.findChildView(view, R.id.home_item_app_down_count_tv);
			this.fileSizeView = (TextView) ViewUtil.findChildView(view, R.id.home_item_app_file_size_tv);
			this.iconView = (ImageView) ViewUtil.findChildView(view, R.id.home_item_IconIV);
			this.progressBar = (ProgressBar) ViewUtil.findChildView(view, R.id.progress_horizontal);
			this.firstLabel = (TextView) ViewUtil.findChildView(view, R.id.home_item_appsss);
			this.secondLabel = (TextView) ViewUtil.findChildView(view, R.id.home_item_appss);
			this.downButton = (DownButton) ViewUtil.findChildView(view, R.id.downbutton);
			this.actionLayout = (LinearLayout) ViewUtil.findChildView(view, R.id.home_item_linear_layoutb);
			this.footerLayout = (LinearLayout) ViewUtil.findChildView(view, R.id.home_item_linear_layoustq);
		}
	}

	public AppItemHolder(Context context, View view, boolean compact) {
		this(context, view);
		this.compact = compact;
	}

	public void bind(AppInfo appInfo, int position, Activity activity) {
		this.appInfo = appInfo;
		this.activity = activity;
		bindContent(appInfo, position);
		// Called after bindContent has zeroed the progress bar, so the base class receives the bar
		// already reset for this item.
		bindView(activity, appInfo, downButton, progressBar, firstLabel, secondLabel, actionLayout, footerLayout);
		downButton.setOnClick(appInfo, this, activity);
	}

	/**
	 * Builds one tag chip: white text on the given color, 11sp text, a 5px left margin and 3px
	 * horizontal, 2px vertical padding; Color.parseColor throws IllegalArgumentException on a
	 * color string it cannot parse.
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

	private void bindContent(AppInfo data, int position) {
		// Reset on every bind, compact or not, so a reused row does not keep the previous item's
		// progress.
		this.progressBar.setProgress(0);
		// In compact mode everything below is skipped, so title, counts, size, brief text and icon
		// keep whatever the row showed before.
		if (!compact) {
			ViewUtil.setTextIfChanged(this.titleView, data.getTitle());
			// Only a pojie value of exactly "1" selects the comment total; null or any other value
			// shows the download count formatted by FileSizeUtils.formatCount.
			if (!"1".equals(data.getPojie())) {
				ViewUtil.setFormattedText(this.downCountView, R.string.vqs_general_item_download, FileSizeUtils.formatCount(Long.valueOf(data.getDownSize())));
			} else {
				ViewUtil.setFormattedText(this.downCountView, R.string.vqs_general_item_comment, data.getCommentTotal());
			}
			// Reads how many children tagLayout holds at this moment; exactly three hides the file
			// size, and any other count shows it with getShowFileSize.
			if (tagLayout.getChildCount() == 3) {
				this.fileSizeView.setVisibility(View.GONE);
			} else {
				this.fileSizeView.setVisibility(View.VISIBLE);
				ViewUtil.setTextIfChanged(this.fileSizeView, data.getShowFileSize());
			}
			ViewUtil.setHtmlText(this.contentView, data.getBriefContent());
			// gray_bg is shown while loading and on failure, and the icon is drawn with rounded
			// corners.
			Glide.with(context).load(data.getIcon()).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).bitmapTransform(new RoundedCornersTransformation(context)).crossFade().into(iconView);
		}
	}
}
