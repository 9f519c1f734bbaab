/*
 * Fills a horizontal app row for the HorizontalDownHolder base. It sets the button background,
 * title, download or comment count, HTML brief, rounded icon, tag chips, file size and an optional
 * tag-name label. bind writes content first, then calls the base bind with the DownButtonHA, then
 * wires the button's click to this holder and the activity. Tag chips are rebuilt before the
 * file-size decision, and that decision counts the chips just added.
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
import com.norrifen.download.horizontalview.DownButtonHA;
import com.norrifen.download.horizontalview.HorizontalDownHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

public class HorizontalAppHolder extends HorizontalDownHolder {
	private AppInfo appInfo;
	private Context context;
	private ImageView iconView;
	private LinearLayout tagLayout;
	private TextView titleView;
	private TextView contentView;
	private TextView downCountView;
	private TextView fileSizeView;
	private TextView tagNameView;
	private Activity activity;
	private TextView firstLabel, secondLabel;
	private DownButtonHA downButton;
	private ProgressBar progressBar;

	/**
	 * context is kept for a null view, while every child view is then left null.
	 */
	public HorizontalAppHolder(Context context, View view) {
		this.context = context;

		if (view != null) {

			tagLayout = (LinearLayout) ViewUtil.findChildView(view, R.id.tag_all);
			this.titleView = (TextView) ViewUtil.findChildView(view, R.id.home_item_TitleTv);
			this.contentView = (TextView) ViewUtil.findChildView(view, R.id.home_item_ContentInfoTV);
			this.downCountView = (TextView) ViewUtil.findChildView(view, R.id.home_item_app_down_count_tv);
			this.fileSizeView = (TextView) ViewUtil.findChildView(view, R.id.home_item_app_file_size_tv);
			this.iconView = (ImageView) ViewUtil.findChildView(view, R.id.home_item_IconIV);
			tagNameView = (TextView) ViewUtil.findChildView(view, R.id.bt_title_middlde_markTv);
			this.progressBar = (ProgressBar) ViewUtil.findChildView(view, R.id.progress_horizontal);
			this.firstLabel = (TextView) ViewUtil.findChildView(view, R.id.home_item_appsss);
			this.secondLabel = (TextView) ViewUtil.findChildView(view, R.id.home_item_appss);
			this.downButton = (DownButtonHA) ViewUtil.findChildView(view, R.id.downbutton);

		}
	}

	/**
	 * The compact flag is ignored; this constructor matches the two-argument one.
	 */
	public HorizontalAppHolder(Context context, View view, boolean compact) {
		this(context, view);

	}

	/**
	 * Builds a chip with white text on the parsed color, 11sp text, a 5px left margin and 3px
	 * horizontal, 2px vertical padding in pixels; an unreadable color string makes
	 * Color.parseColor throw IllegalArgumentException.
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

		// Set on every bind, before the base bind runs, so the button starts each bind with this
		// drawable.
		this.downButton.setBackgrounds(R.drawable.downapp_uninstall_one_key_uninstall_background);
		ViewUtil.setTextIfChanged(this.titleView, data.getTitle());

		// Exactly "1" selects the comment total; any other value, null included, selects the
		// formatted download count.
		if (!"1".equals(data.getPojie())) {
			ViewUtil.setFormattedText(this.downCountView, R.string.vqs_general_item_download, FileSizeUtils.formatCount(Long.valueOf(data.getDownSize())));
		} else {

			ViewUtil.setFormattedText(this.downCountView, R.string.vqs_general_item_comment, data.getCommentTotal());
		}

		ViewUtil.setHtmlText(this.contentView, data.getBriefContent());
		// gray_bg covers loading and failure; the corner transformation here is given an extra
		// argument of 10, unlike the single-argument form in AppItemHolder and GridItemHolder.
		Glide.with(context).load(data.getIcon()).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).bitmapTransform(new RoundedCornersTransformation(context, 10)).crossFade().into(iconView);

		// Cleared first so chips from the item this row showed before do not remain.
		tagLayout.removeAllViews();
		if (ValidationUtils.isNonEmptyList(data.getTop_tag())) {
			int i = 0;
			for (; i < data.getTop_tag().size(); i++) {
				tagLayout.addView(createTagView(data.getTop_tag().get(i).getColor(), data.getTop_tag().get(i).getName()));
			}
		}
		// This check must follow the rebuild above, so the count equals the item's tag count.
		// Three tags hide the file size, while two or four show it with getShowFileSize. Running
		// the check earlier would read the previous item's chips.
		if (tagLayout.getChildCount() == 3) {
			this.fileSizeView.setVisibility(View.GONE);
		} else {
			this.fileSizeView.setVisibility(View.VISIBLE);
			ViewUtil.setTextIfChanged(this.fileSizeView, data.getShowFileSize());
		}
		String tagname = data.getTagName();
		// A non-empty tag name shows the label; an empty one hides it with GONE, so it takes no
		// space in the row.
		if (!ValidationUtils.isEmptyValue(tagname)) {
			tagNameView.setVisibility(View.VISIBLE);
			tagNameView.setText(data.getTagName());
		} else {
			tagNameView.setVisibility(View.GONE);
		}
	}

}
