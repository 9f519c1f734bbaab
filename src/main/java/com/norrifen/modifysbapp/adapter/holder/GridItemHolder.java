/*
 * Fills a horizontal-grid cell for the GridDownHolder base and stamps the AppInfo with tracking
 * data before the download button sees it. bind records a one-based position, the platform name
 * and the page name on the item. It then writes the icon, title and a count line, and calls the
 * base bind and the button's setOnClick with the position. Only the five-argument constructor
 * supplies the platform and page names. The three-argument one leaves them null, so bind writes
 * null into the item.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.horizontalgriddown.DownButtonHDownGrid;
import com.norrifen.download.horizontalgriddown.GridDownHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

public class GridItemHolder extends GridDownHolder {
	private Context context;
	private AppInfo appInfo;
	private ImageView iconView;
	private TextView titleView;
	private TextView contentView;
	private Activity activity;
	private DownButtonHDownGrid downButton;
	private String pageName, platformName;

	public GridItemHolder(Context context, View view, Activity activity) {
		this.context = context;
		this.activity = activity;
		this.iconView = (ImageView) ViewUtil.findChildView(view, R.id.app_icon);
		this.titleView = (TextView) ViewUtil.findChildView(view, R.id.app_title);
		this.contentView = (TextView) ViewUtil.findChildView(view, R.id.app_cont);
		this.downButton = (DownButtonHDownGrid) ViewUtil.findChildView(view, R.id.downbutton);
	}

	public GridItemHolder(Context context, View view, Activity activity, String platformName, String pageName) {
		this.context = context;
		this.activity = activity;
		this.platformName = platformName;
		this.pageName = pageName;
		this.iconView = (ImageView) ViewUtil.findChildView(view, R.id.app_icon);
		this.titleView = (TextView) ViewUtil.findChildView(view, R.id.app_title);
		this.contentView = (TextView) ViewUtil.findChildView(view, R.id.app_cont);
		this.downButton = (DownButtonHDownGrid) ViewUtil.findChildView(view, R.id.downbutton);
	}

	public void bind(AppInfo appInfo, int position) {
		this.appInfo = appInfo;
		// The position is stored one-based, so the first cell, position 0, is recorded as 1. These
		// writes change the caller's AppInfo and happen before the base bind and setOnClick, so
		// both receive the stamped item.
		appInfo.setUs_position(position + 1);
		appInfo.setUs_platFom(platformName);
		appInfo.setUs_page(pageName);
		bindContent(appInfo, position);
		bind(activity, appInfo, downButton);
		downButton.setOnClick(appInfo, position, this, activity);
	}

	private void bindContent(AppInfo data, int position) {

		// A pojie of "1" shows the comment total; otherwise the download count formatted by
		// FileSizeUtils.formatCount is shown, followed by a fixed text suffix.
		if ("1".equals(data.getPojie())) {
			ViewUtil.setFormattedText(this.contentView, R.string.vqs_general_item_comment, data.getCommentTotal());
		} else {
			contentView.setText(FileSizeUtils.formatCount(Long.valueOf(data.getDownSize())) + "次下载");

		}
		Glide.with(context).load(data.getIcon()).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).bitmapTransform(new RoundedCornersTransformation(context)).crossFade().into(iconView);

		titleView.setText(data.getTitle());

	}

}
