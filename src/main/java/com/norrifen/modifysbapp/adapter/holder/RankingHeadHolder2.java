/*
 * Binds the header card of a ranking list from one AppInfo. The constructor finds the icon, name,
 * download count, size and download button. bind stamps position, platform and page onto the item
 * and fills the texts and icon. It then passes the button and its inner progress bar to the
 * inherited bindView and wires the click.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.firstdownprogress.DownloadProgressHolder;
import com.norrifen.download.firstdownprogress.FirstGameDownLoad;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

public class RankingHeadHolder2 extends DownloadProgressHolder {
	private ImageView icon;
	private TextView appNameText;
	private TextView downCountText;
	private TextView sizeText;
	private FirstGameDownLoad downloadButton;
	private Context context;
	private AppInfo appInfo;
	Activity activity;
	String platform;
	String page;


	private ProgressBar progressBar;

	
	public RankingHeadHolder2(Context context, View view,Activity activity) {
		this.context = context;
		this.activity=activity;
		icon = ViewUtil.findChildView(view, R.id.rankinglist_head_app2);
		appNameText = ViewUtil.findChildView(view, R.id.rankinglist_head_tv_appname2);
		downCountText = ViewUtil.findChildView(view, R.id.rankinglist_head_tv_appdown2);
		downloadButton = ViewUtil.findChildView(view, R.id.rankinglist_head_ib_down2);
		sizeText = ViewUtil.findChildView(view, R.id.rankinglist_head_tv_appsize2);
		// The progress bar is searched inside the download button, not the row, so it must be a
		// child of that button's layout.
		progressBar=ViewUtil.findChildView(downloadButton, R.id.horizontal_indeterminate);

	}
	
	public void bind(AppInfo appInfo, int position) {
		this.appInfo = appInfo;
		// Position is stored one-based, so position 0 is recorded as 1. Platform and page are
		// copied as they are when bind runs and are null unless assigned beforehand.
		appInfo.setUs_position(position+1);
		appInfo.setUs_platFom(platform);
		appInfo.setUs_page(page);
		bindDetails(appInfo, position);
		
		this.bindView(activity, appInfo, downloadButton, progressBar);
		downloadButton.setOnClick(appInfo, this, this.activity,"1");
		
	}
	

	private void bindDetails(AppInfo appInfo, int position) {

		// A pojie value other than "1" shows the formatted count followed by the literal download
		// suffix. A value of "1" shows the comment total through the shared string resource.
		if(!"1".equals(appInfo.getPojie())){
			downCountText.setText(FileSizeUtils.formatCount(Long.valueOf(appInfo.getDownSize()).longValue()) + "次下载");
		}else{
			ViewUtil.setFormattedText(downCountText, R.string.vqs_general_item_comment,
					appInfo.getCommentTotal());
		}
		Glide.with(context)
				.load(appInfo.getIcon())
				.placeholder(R.drawable.def_app_item_icon)
				.error(R.drawable.def_app_item_icon)
				.bitmapTransform(new RoundedCornersTransformation(context))
				.crossFade()
				.into(icon);
		appNameText.setText(appInfo.getTitle());
		sizeText.setText(appInfo.getShowFileSize());

	}

}
