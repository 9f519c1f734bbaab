/*
 * Fills an app row for the BoxDownHolder base with the title, a download or comment count, HTML
 * brief text, icon and file size. It also builds a row of colored tag chips from the item's top
 * tags. bind writes content first, then hands the BoxDownButton to the base bind, then wires the
 * button's click to this holder and the activity. Tag chips are rebuilt from scratch on every
 * bind, so the row shows only the current item's tags.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.box.BoxDownButton;
import com.norrifen.download.box.BoxDownHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

/**
 * Holder for BoxDownHolder rows. It has no progress bar or label views, so bind receives only
 * the button.
 */
public class BoxAppHolder extends BoxDownHolder {
	private AppInfo appInfo;
	private Context context;
	private ImageView iconView;
	private TextView titleView;
	private TextView contentView;
	private TextView downCountView;
	private TextView fileSizeView;
	private LinearLayout tagLayout;
	private Activity activity;
	private BoxDownButton downButton;

	/**
	 * context is set even for a null view; the child views are then left null.
	 */
	public BoxAppHolder(Context context, View view) {
		this.context = context;
		if (view != null) {

			tagLayout = (LinearLayout) ViewUtil.findChildView(view, R.id.tag_all);
			this.titleView = (TextView) ViewUtil.findChildView(view, R.id.home_item_TitleTv);
			this.contentView = (TextView) ViewUtil.findChildView(view, R.id.home_item_ContentInfoTV);
			this.downCountView = (TextView) ViewUtil.findChildView(view, R.id.home_item_app_down_count_tv);
			this.fileSizeView = (TextView) ViewUtil.findChildView(view, R.id.home_item_app_file_size_tv);
			this.iconView = (ImageView) ViewUtil.findChildView(view, R.id.home_item_IconIV);
			this.downButton = (BoxDownButton) ViewUtil.findChildView(view, R.id.downbutton);
		}
	}

	/**
	 * The compact flag is accepted but not stored, so this behaves like the two-argument
	 * constructor.
	 */
	public BoxAppHolder(Context context, View view, boolean compact) {
		this(context, view);
	}

	/**
	 * Builds one chip: white text on the parsed color, 11sp text, a 5px left margin and 3px
	 * horizontal, 2px vertical padding; an unparseable color string makes Color.parseColor throw
	 * IllegalArgumentException.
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
		bind(activity, appInfo, downButton);
		downButton.setOnClick(appInfo, this, activity);
	}

	private void bindContent(AppInfo data) {
		ViewUtil.setTextIfChanged(this.titleView, data.getTitle());
		// A null pojie falls to the download branch, because the comparison is called on the "1"
		// literal and returns false for null.
		if (!"1".equals(data.getPojie())) {

			ViewUtil.setFormattedText(this.downCountView, R.string.vqs_general_item_download, FileSizeUtils.formatCount(Long.valueOf(data.getDownSize())));
		} else {

			ViewUtil.setFormattedText(this.downCountView, R.string.vqs_general_item_comment, data.getCommentTotal());
		}
		ViewUtil.setHtmlText(this.contentView, data.getBriefContent());
		// No corner transformation is applied here; def_app_item_icon covers both loading and
		// failure.
		Glide.with(context).load(data.getIcon()).placeholder(R.drawable.def_app_item_icon).error(R.drawable.def_app_item_icon).crossFade().into(iconView);
		// Exactly three tags on the item hide the file size text.
		if (ValidationUtils.isNonEmptyList(data.getTop_tag()) && data.getTop_tag().size() == 3) {
			this.fileSizeView.setVisibility(View.GONE);
		} else {
			this.fileSizeView.setVisibility(View.VISIBLE);

			ViewUtil.setTextIfChanged(this.fileSizeView, data.getShowFileSize());
		}

		// Clearing first keeps chips from a previously bound item out of a reused row; a row that
		// showed two chips and is rebound to an item with one ends with one.
		tagLayout.removeAllViews();
		if (ValidationUtils.isNonEmptyList(data.getTop_tag())) {
			int i = 0;
			for (; i < data.getTop_tag().size(); i++) {
				tagLayout.addView(createTagView(data.getTop_tag().get(i).getColor(), data.getTop_tag().get(i).getName()));
			}
		}

	}
}
