/*
 * Binds the ranking cards for positions 0 to 2. The constructor looks up the icon, texts, download
 * button, background image, rank badge and the progress bar inside the button. bind records the
 * item, sets the texts and icon, and picks the badge and background from the position and tab
 * type. It then hands the button and bar to the inherited bindView and wires the click. The holder
 * also carries a bitmap target and a random-index helper.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norrifen.download.firstdownprogress.DownloadProgressHolder;
import com.norrifen.download.firstdownprogress.FirstGameDownLoad;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.util.Random;

public class RankingTopHolder extends DownloadProgressHolder {
	private ImageView icon;
	private TextView appNameText;
	private TextView downCountText;
	private TextView sizeText;
	private FirstGameDownLoad downloadButton;
	private ImageView background;
	private ImageView rankBadge;
	private Context context;
 	private AppInfo appInfo;
	Activity activity;
	/**
	 * When used as a Glide target, it shows the loaded bitmap on the icon and passes
	 * Bitmap.createBitmap of it to the background. The cast assumes Glide delivers a Bitmap.
	 */
	private SimpleTarget bitmapTarget = new SimpleTarget() {

		@Override
		public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
			setBitmap((Bitmap) resource, glideAnimation);

		}

		public void setBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
			icon.setImageBitmap(bitmap);
			background.setImageBitmap(Bitmap.createBitmap(bitmap));
		}
	};

	private String tabType;
	/**
	 * Nine backgrounds used for the "zb" tab; each bind draws one at random, so the same card can
	 * change color on every rebind.
	 */
	private int[] rankColors = { R.drawable.red, R.drawable.purple, R.drawable.y2, R.drawable.yellow,
			R.drawable.b1, R.drawable.b2, R.drawable.g1, R.drawable.p2, R.drawable.r1 };
	private Random random = new Random();
	private ProgressBar progressBar;

	public RankingTopHolder(Context context, View view,Activity activity,String tabType) {
		this.context = context;
		this.activity=activity;
		this.tabType=tabType;
		icon = ViewUtil.findChildView(view, R.id.rankinglist_head_app1);
		appNameText = ViewUtil.findChildView(view, R.id.rankinglist_head_tv_appname1);
		downCountText = ViewUtil.findChildView(view, R.id.rankinglist_head_tv_appdown1);
		downloadButton = ViewUtil.findChildView(view, R.id.rankinglist_head_ib_down1);
		sizeText = ViewUtil.findChildView(view, R.id.rankinglist_head_tv_appsize1);
		background = ViewUtil.findChildView(view, R.id.rankinglist_head_bg_iv);
		rankBadge = ViewUtil.findChildView(view, R.id.rankinglist_head_ranking1);
		progressBar=ViewUtil.findChildView(downloadButton, R.id.horizontal_indeterminate);

	}

	/**
	 * The tabType passed here replaces the one given to the constructor, so the latest bind
	 * decides the background.
	 */
	public void bind(AppInfo appInfo, int position,String tabType) {
		this.appInfo = appInfo;
		bindDetails(appInfo, position,tabType);
		this.bindView(activity, appInfo,  downloadButton,progressBar);
		downloadButton.setOnClick(appInfo, this, this.activity,"1");

	}

	private void bindDetails(AppInfo appInfo, int position, String tabType2) {
		this.tabType=tabType2;
		// The branch order is the reverse of the other holders, but the result is the same: "1"
		// shows the comment total, and anything else shows the formatted download count with the
		// literal suffix.
		if("1".equals(appInfo.getPojie())){
			ViewUtil.setFormattedText(downCountText, R.string.vqs_general_item_comment,
					appInfo.getCommentTotal());
		}else{
			downCountText.setText(FileSizeUtils.formatCount(Long.valueOf(appInfo.getDownSize()).longValue()) + "次下载");
		}

		Glide.with(context)
				.load(appInfo.getIcon())
				.placeholder(R.drawable.def_app_item_icon)
				.error(R.drawable.def_app_item_icon)
				.bitmapTransform(new RoundedCornersTransformation(context))
				.into(icon);
		appNameText.setText(appInfo.getTitle());
		sizeText.setText(appInfo.getShowFileSize());
		// Only positions 0, 1 and 2 set a badge and background; any other position leaves both as
		// a previous bind left them. The tab checks are separate ifs, but one string can equal
		// only one of them, so at most one background is set. An unknown tab type leaves the
		// background unchanged.
		switch (position) {
		case 0:
			rankBadge.setImageResource(R.drawable.rankinglist_head_ranking1);
			if ("wy".equals(tabType)) {
				background.setImageResource(R.drawable.red);
			}if ("xg".equals(tabType)) {
				background.setImageResource(R.drawable.b1);
			}if ("bs".equals(tabType)) {
				background.setImageResource(R.drawable.y2);
			}
			if ("zb".equals(tabType)) {
				// nextInt(9) yields 0 to 8, so every entry in the array can be picked.
				background.setImageResource(rankColors[random.nextInt(rankColors.length)]);
			}

			break;
		case 1:
			rankBadge.setImageResource(R.drawable.rankinglist_head_ranking2);
			if ("wy".equals(tabType)) {
				background.setImageResource(R.drawable.yellow);
			} if ("xg".equals(tabType)) {
				background.setImageResource(R.drawable.r1);
			} if ("bs".equals(tabType)) {
				background.setImageResource(R.drawable.b2);
			}
			if ("zb".equals(tabType)) {
				background.setImageResource(rankColors[random.nextInt(rankColors.length)]);
			}
			break;
		case 2:
			rankBadge.setImageResource(R.drawable.rankinglist_head_ranking3);
			if ("wy".equals(tabType)) {
				background.setImageResource(R.drawable.purple);
			}if ("xg".equals(tabType)) {
				background.setImageResource(R.drawable.y2);
			}if ("bs".equals(tabType)) {
				background.setImageResource(R.drawable.p2);
			}
			if ("zb".equals(tabType)) {
				background.setImageResource(rankColors[random.nextInt(rankColors.length)]);
			}
			break;

		default:
			break;
		}
	}
	  /**
	   * Returns numIndices distinct values from start to end inclusive, or null when end is below
	   * start or the range holds fewer values than requested. Each draw uses Math.random, not the
	   * random field, and is uniform over the range. Drawing a value already taken decrements i,
	   * so that slot is drawn again. Example: start 2, end 5, numIndices 3 draws from {2,3,4,5},
	   * and the draws 4, 4, 2, 5 give [4, 2, 5]. A numIndices of 0 returns an empty array.
	   */
	  public int[] randomUniqueIndices(int start, int end, int numIndices ) {   
		    if (numIndices > (end - start + 1) || end < start)   
		      return null;  // can't satisfy   
		    int[] indices    = new int[numIndices];   

		    for (int i = 0; i < numIndices; i++) {  
		      int index = (int) (Math.random()*(end - start + 1)) + start;   
		      boolean gotIt = true;   
		      for (int j = 0; j < i; j++) {   
		        if (index == indices[j] ) {   
		          gotIt = false;   
		          break;   
		        }   
		      }   
		      if (gotIt) {   
		        indices[i] = index;  
		      } else {   
		        i--;  
		      }   
		    }   
		    return indices;   
		  }

}
