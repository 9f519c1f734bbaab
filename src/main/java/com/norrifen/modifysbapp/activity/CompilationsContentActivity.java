/*
 * Shows one compilation as a list with an image header and a title/description header. onCreate
 * reads the "compilationsID" and "otherID" extras, wires the refreshable list, the error layout
 * and the top head bar, then loadContent posts the id to the topic-content endpoint. On success,
 * data.info fills the two headers and data.game becomes the adapter rows. The MediaControl methods
 * are reused to fade the top head bar: setVolume accumulates a scroll delta, clamped to the image
 * header height, and turns it into an alpha percentage.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameListAdapter4;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.callback.MediaControl;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.OtherHeadViewLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合集内容
 * 
 */
public class CompilationsContentActivity extends BannerBaseActivity implements
		MediaControl, LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {
	


	/**
	 * Sent to the server as "id"; otherId is only read from the extras and stored.
	 */
	private String compilationsId;
	private GameListAdapter4 adapter;
	private List<AppInfo> games;
	private RefreshListview listView;
	private LoadDataErrorLayout loadErrorLayout;
	String otherId;


	/**
	 * Stays 0 until addImageHeader sets it to 150dp in pixels; scrollOffset is kept inside [0,
	 * maxScrollOffset] by setVolume.
	 */
	private int maxScrollOffset;
	private int scrollOffset = 0;
	private OtherHeadViewLayout topHeadLayout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compilations_layout);
		// Any failure, including a missing extras Bundle, finishes the activity instead of leaving
		// a half-built screen.
		try {
			Bundle extras = getIntent().getExtras();
			compilationsId = extras.getString("compilationsID");
			otherId = extras.getString("otherID");
			listView = ViewUtil.findActivityView(this, R.id.pull_refresh_list);
			listView.setListViewListener(this);
			ListViewUtil.enableRefresh(listView);
			loadErrorLayout = ViewUtil.findActivityView(this,
					R.id.load_data_error_layout);
			loadErrorLayout.setReLoadBtnListener(this);
			ViewUtil.addHeaderSpacer(getBaseContext(), listView, 0);
			initTopHead();
			// initTopHead must run first, because the success callback of loadContent calls
			// topHeadLayout.setTitleText.
			loadContent();
		} catch (Throwable e) {
			finish();
		}
	}

	private void loadContent() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", compilationsId);
		HttpUtils.post(AppConstants.topicContentPath, map,
				new LoadErrorCallback<String>(this, loadErrorLayout) {
					@Override
					public void onSuccess(String result) {
						// Clearing the error before parsing lets a reload recover from an earlier
						// failure; a parse failure below shows it again.
						loadErrorLayout.hideError();
						try {
							JSONObject jo = JSONObject.parseObject(result)
									.getJSONObject("data");
							// A missing "data", "game" or "info" key throws and lands in the catch
							// as a server error. With an empty game list the headers are still
							// added, but no adapter is set.
							games = JSONArray.parseArray(
									jo.get("game").toString(), AppInfo.class);
							// The image header is added before the title header, so the image sits
							// above the title in the list.
							setHeaderInfo(jo.getJSONObject("info").getString(
									"title"),jo.getJSONObject("info").getString(
									"description"),jo.getJSONObject("info").getString(
									"icon"));
							if (games != null && games.size() > 0) {
								adapter = new GameListAdapter4(getBaseContext(), games, listView,
										CompilationsContentActivity.this);
								listView.setAdapter(adapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
							loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
						}
					}

				});
	}

	private void initTopHead() {
		topHeadLayout = ViewUtil.findActivityView(this,
				R.id.compilations_content_top_head_layout);
		topHeadLayout.setActivity(this);
	}
	
	public void setHeaderInfo(String headerText, String infoText,String imgUrl) {
		addImageHeader(imgUrl);
		addTitleHeader(headerText,infoText);
	}

	private void addTitleHeader(String title,String text) {
		View headView = ViewUtil.inflateLayout(this,
				R.layout.compilations_head_layout);
		
		TextView headerTv = ViewUtil.findChildView(headView,
				R.id.compilations_content_TitleTv);
		TextView textTv = ViewUtil.findChildView(headView,
				R.id.compilations_content_text);
		ViewUtil.setTextIfChanged(headerTv, title);
		ViewUtil.setHtmlText(textTv,text);
		
		listView.addHeaderView(headView, null, false);
		topHeadLayout.setTitleText(title);
	}

	private void addImageHeader(String imgUrl) {
		View headView = ViewUtil.inflateLayout(this,
				R.layout.compilations_head_imageview_layout);
		ImageView imgView = ViewUtil.findChildView(headView,
				R.id.compilations_content_imageview_iv);
		
		Glide.with(this).load(imgUrl).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(imgView);
		listView.addHeaderView(headView, null, false);
		// The header's scroll distance, 150dp in pixels, over which the head bar goes from
		// transparent to fully opaque.
		maxScrollOffset = FileSizeUtils.dpToPx(getBaseContext(), 150.0F);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void setVolume(float offset) {
		// The compound assignment truncates the float delta into the int offset.
		scrollOffset += offset;
		if (scrollOffset > maxScrollOffset) {
			scrollOffset = maxScrollOffset;
		} else if (scrollOffset < 0) {
			scrollOffset = 0;
		}

		// Guards the division when this runs before addImageHeader has set the height; in that
		// case the clamp has already forced scrollOffset to 0, so alpha is 0.
		if (maxScrollOffset == 0) {
			maxScrollOffset = 1;
		}

		// percentage of the scrolled header height, used as head alpha
		int alpha = (scrollOffset * 100) / maxScrollOffset;
		topHeadLayout.setIconBackgroundAlpha(alpha / 100f);
		topHeadLayout.setHeadAlpha(alpha);
	}

	/**
	 * true pins the offset at full height (opaque head) and false pins it at 0; setVolume(0f) then
	 * recomputes the alpha without moving the offset.
	 */
	@Override
	public void setTranslucentFlag(boolean hasFlag) {
		if (hasFlag) {
			scrollOffset = maxScrollOffset;
		} else {
			scrollOffset = 0;
		}
		setVolume(0f);
	}



	@Override
	public void onReload() {
		loadContent();
	}


	@Override
	public void onLoadMore() {
		// No paging exists here, so load-more and refresh only stop the indicator.
		ListViewUtil.stopRefresh(listView);
	}

	@Override
	public void onRefresh() {
		ListViewUtil.stopRefresh(listView);
	}


}
