/*
 * Shows a company detail page. onCreate sends the detail request. A successful response parses the
 * "info" object into company and the "game" array into gameList, then posts message 0 to handler,
 * which builds the two tabs and fills the header views. The collection icon posts a toggle request
 * and sets the icon from the returned "collect" flag. A broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, shows the download red point, and onResume also recomputes it.
 * loadCompanyData runs before bindViews, so the success path needs the views bound by the time its
 * callback runs.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.download.DownloadManager;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.app.StatusBarTintHelper;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.fragment.appcontent.CompanyCommentFragment;
import com.norrifen.modifysbapp.fragment.appcontent.CompanyGameFragment;
import com.norrifen.modifysbapp.view.StickyNavLayout;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.HandlerUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ReceiverUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CircleTransform;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyContentPagerActivity extends FragmentActivity implements
		View.OnClickListener {

	public static int currentTab = 1;

	private ImageView collectionIcon;// 收藏图标
	private RatingBar ratingBar;// 评分
	private AppInfo company;// 当前公司
	private ViewPager viewPager;
	private RelativeLayout downLayout;// 点击下载布局
	private RedPointReceiver redPointReceiver;
	private View dialogView;// 绑定的dialog
	private TextView cancelText;// 取消
	private TextView qqText;// qq
	private TextView weixinText;// 微信
	private Dialog dialog;
	private WindowManager windowManager;
	private FrameLayout.LayoutParams layoutParams;
	private View floatingButton;
	private LoadDataErrorLayout errorLayout;
	/**
	 * Static, so other classes can reach this view. Each new instance overwrites it in bindViews,
	 * as happens for the other static layout fields.
	 */
	public static RelativeLayout bannerTopLayout;
	private TextView scoreText; //公司详情分数
	LinearLayout contentLayout;
	String companyId; //公司id
	String memberCollect; // 是否收藏
	String cachedText;
	MyFragmentPagerAdapter pagerAdapter; //适配
	public static LinearLayout mainHeadLayout; //整体头布局
	public static LinearLayout stickyTopView; //粘性布局topview
	FrameLayout fragmentContainer; // fragment容器
	private ArrayList<Fragment> fragmentList;
	private Fragment pendingFragment;
	private Fragment previousFragment;
	private ImageView backgroundImage; // 背景大图
	private RelativeLayout returnLayout; // 返回按钮布局
	private TextView titleText; // 标题
	private TextView descriptionText; //描述
	private TextView extraText;
	private TextView hiddenText;
	private ImageView iconImage; //公司icon
	private ImageView downImage; //点击图片
	public static StickyNavLayout stickyNavLayout; //粘性布局
	public static LinearLayout indicatorLayout; //粘性布局indicatorview
	private List<String> tabTitles = new ArrayList<String>(); // 标签titles
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>(); //fragment列表
	public static HeadTabLayout tabLayout; //标签布局
	public List<AppInfo> gameList = new ArrayList<AppInfo>(); //游戏列表
	private ImageView redPointImage; //下载管理小红点
	private boolean descriptionExpanded = true;


	/**
	 * The handler is built in a field initializer while the activity is being constructed, so it
	 * binds to that thread's looper and handleMessage may touch views. Only what 0 is handled, and
	 * other codes are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// initTabs runs outside the try, so the tabs are built even when filling the
					// header throws.
					initTabs();
					try {
						memberCollect = company.getMember_collect();
						// Only the exact string "1" counts as collected, so null or any other
						// value shows the gray icon.
						if("1".equals(memberCollect)){
							collectionIcon.setImageResource(R.drawable.collection_yellow);
						}else{
							collectionIcon.setImageResource(R.drawable.collection_gray);
						}
						// An empty back_pic falls back to the bundled company_bg drawable rather
						// than leaving only the gray placeholder.
						if(!ValidationUtils.isEmptyValue(company.getBack_pic())){
							Glide.with(getBaseContext()).load(company.getBack_pic()).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).crossFade().into(backgroundImage);
						}else{
							Glide.with(getBaseContext()).load(R.drawable.company_bg).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).crossFade().into(backgroundImage);
						}
						Glide.with(getBaseContext()).load(company.getThumb()).placeholder(R.drawable.shape_ring_drawable).error(R.drawable.shape_ring_drawable).bitmapTransform(new CircleTransform(getBaseContext())).crossFade().into(iconImage);
						ViewUtil.setTextIfChanged(titleText, company.getTitle());
						ViewUtil.setHtmlText(descriptionText, company.getDescription());
						descriptionText.setMaxLines(2);
						ViewUtil.setTextIfChanged(scoreText, company.getCommentScore() + "分");
						// The rating is only set for a non-empty score. For example, "4.5" gives
						// the text "4.5分" and 4.5 stars. A non-numeric score makes Float.valueOf
						// throw, the catch below takes it, and the height change on the next line
						// is skipped.
						if(ValidationUtils.isNotEmptyValue(company.getCommentScore())) {
							ratingBar.setRating(Float.valueOf(company.getCommentScore()));
						}
						// Shrinks the sticky top view's height by 70dp, converted to pixels for
						// this device, each time this message arrives.
						stickyNavLayout.setmTopViewHeight(stickyNavLayout.getmTopViewHeight() - FileSizeUtils.dip2px(getApplication(),70.0F));
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
	};

	/**
	 * Set by toggleDescription. false means collapsed to two lines, which matches the
	 * setMaxLines(2) applied when the header is filled.
	 */
	boolean expanded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_fragment_layout);

		if (savedInstanceState != null) {
			//在此处读取缓存的状态保持数据
			companyId = savedInstanceState.getString("companyId");
			company = (AppInfo) savedInstanceState.getSerializable("app");
		}
		// The intent's companyId replaces any value restored above, while a restored company stays
		// in place until a response replaces it.
		companyId = getIntent().getStringExtra("companyId");

		loadCompanyData();
		setupStatusBar();
		bindViews();

		//准备下载管理小红点广播

		redPointReceiver = new RedPointReceiver();
		// Paired with the unregister call in onDestroy.
		ReceiverUtils.registerActions(this, redPointReceiver, AppConstants.ACTION_DOWNLOAD_RED_POINT);
	}

	//Activity可能被回收时保存数据
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("companyId", companyId);
		// putSerializable needs AppInfo to be Serializable, which the matching cast in onCreate
		// also assumes.
		savedInstanceState.putSerializable("app", company);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁下载管理小红点广播
		ReceiverUtils.unregister(this,redPointReceiver);
	}

   //添加悬浮按钮
	private void addFloatingButton() {
		// The button is a plain View with a drawable background, placed in fragmentContainer at
		// the bottom-right corner. Its size and margins are raw pixels, so 130 means 130 px on
		// every screen density. It is created on each successful response.
		floatingButton = new View(getApplication());
		floatingButton.setBackgroundResource(R.drawable.fatie);
		windowManager = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		layoutParams = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 50;
		layoutParams.rightMargin = 20;
		layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		layoutParams.width = 130;
		layoutParams.height = 130;
		fragmentContainer.addView(floatingButton, layoutParams);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The button is removed on stop and added again in onRestart unless a response added it
		// while the screen was stopped.
		fragmentContainer.removeView(floatingButton);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 悬浮按钮只在数据加载成功后创建
		if (floatingButton != null && floatingButton.getParent() == null) {
			// The parent check keeps addView from throwing IllegalStateException when the button
			// is still attached to a parent.
			fragmentContainer.addView(floatingButton, layoutParams);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the result to UMShareAPI, so an OAuth flow started with doOauthVerify receives
		// its outcome.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The red point shows when the filtered download list is non-empty and hides otherwise.
		// This is the only place that hides it, because the receiver only turns it on.
		if (!ValidationUtils.isEmptyValue(ListViewUtil.filterDownloadList(DownloadManager.getInstance().getDownloadList()))) {
			redPointImage.setVisibility(View.VISIBLE);
		} else {
			redPointImage.setVisibility(View.GONE);
		}
	}

	//系统栏全透明
	private void setupStatusBar() {
		// The translucent flag is only set on API 19 and later. The tint color's alpha is zero, so
		// the tint is fully transparent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		StatusBarTintHelper tintManager = new StatusBarTintHelper(this);

		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.parseColor("#00000000"));

	}

	//透明状态栏配置
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit with a mask, leaving the window's other
		// flags as they were.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	//公司描述切换
	private void toggleDescription() {
		// Does nothing until company is loaded. Each call flips expanded and sets the text again,
		// showing all lines when expanded and two lines when collapsed.
		if(ValidationUtils.isNotEmptyValue(company)) {
			if(!expanded) {
				expanded = true;
				descriptionText.setMaxLines(Integer.MAX_VALUE);
				ViewUtil.setHtmlText(descriptionText, Html.fromHtml(company.getDescription()));
			} else {
				expanded = false;
				descriptionText.setMaxLines(2);
				ViewUtil.setHtmlText(descriptionText,Html.fromHtml(company.getDescription()));
			}
		}
	}


	//初始化tab标签
	private void initTabs(){
		// The titles come from the company_details array, and each title pairs by position with
		// the fragments added below: games by companyId first, then comments given company and
		// viewPager. Fragments are appended to the fragments field, not to a fresh list.
		tabLayout = (HeadTabLayout) findViewById(R.id.open_service_tablayout);
		viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		tabTitles = Arrays.asList(getResources().getStringArray(R.array.company_details));
		fragments.add(new CompanyGameFragment(companyId));
		fragments.add(new CompanyCommentFragment(company,viewPager));
		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments, tabTitles);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setViewPager(viewPager);
		viewPager.setCurrentItem(0); //默认显示第一页
	}



 //加载公司数据
	private void loadCompanyData(){
		// "cccc" carries the current time in milliseconds, so its value changes on every call.
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("userid",PrefsUtils.getString("uid"));
		map.put("changshang_id",companyId);
		map.put("page","1");
		map.put("cccc",System.currentTimeMillis());

		HttpUtil.get(AppConstants.COMPANY_DETAIL_URL, map, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// The error layout is hidden and the floating button added before the body is
				// parsed. Both therefore happen even when the error code is not "0" or parsing
				// fails.
				errorLayout.hide();
				addFloatingButton();
				floatingButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The click only acts once a company with an id is loaded. With a stored
						// token it opens CommentActivity with gameId and hub_id "15"; without one
						// it shows a toast.
						if(company != null && ValidationUtils.isNotEmptyValue(company.getId())) {
							if(ValidationUtils.isNotEmptyValue(PrefsUtils.getString("token"))) {
							Bundle bundle = new Bundle();
							bundle.putString("gameId", company.getId()+"");
							bundle.putString("hub_id", "15");
								AppNavigator.startActivityWithBundle(CompanyContentPagerActivity.this, CommentActivity.class, bundle);
							}else {
								ToastUtils.showToast(CompanyContentPagerActivity.this,"功能开发中...");
							}
						}
					}
				});
				try {
					JSONObject jsonObject = JSONObject.parseObject(result);
					// Only error "0" is parsed. Any other value leaves company and gameList
					// unchanged and sends no message, so the header and tabs stay empty.
					if("0".equals(jsonObject.getString("error"))){
						//有关信息
						JSONObject dataObject = jsonObject.getJSONObject("data");
						JSONObject appInfoObject = dataObject.getJSONObject("info");
						company =  (AppInfo) JSONObject.parseObject(appInfoObject.toString(),AppInfo.class);

						//游戏信息 解析
						String typeInfo = dataObject.getString("game");
						gameList = JSON.parseArray(typeInfo,AppInfo.class);
						// Sends message 0 to handler, which reads the company field just assigned.
						HandlerUtils.sendMessage(handler, 0,company); //发送handler显示界面数据

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	//绑定视图
	private void bindViews() {
		// Header views are looked up inside stickyTopView. The binding dialog's layout is inflated
		// here and its three buttons routed to onClick.
		scoreText = (TextView) ViewUtil.findActivityView(this, R.id.comment_ScoreTV);
		errorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);
		backgroundImage = (ImageView) findViewById(R.id.bg);
		mainHeadLayout = (LinearLayout) ViewUtil.findActivityView(this, R.id.main_head_layout);
		bannerTopLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.banner_main_top);
		returnLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.content_head_return_layou);
		returnLayout.setOnClickListener(this);
		collectionIcon = (ImageView) ViewUtil.findActivityView(this, R.id.content_layout_top_collection_icon_iv);
		collectionIcon.setOnClickListener(this);
		downImage = (ImageView) ViewUtil.findActivityView(this, R.id.content_pager_down_iv);
		downImage.setOnClickListener(this);

		stickyTopView = (LinearLayout) ViewUtil.findActivityView(this, R.id.id_stickynavlayout_topview);
		iconImage = (ImageView) ViewUtil.findChildView(stickyTopView, R.id.home_item_IconIV);
		titleText = (TextView) ViewUtil.findChildView(stickyTopView, R.id.home_item_TitleTv);
		descriptionText = (TextView) ViewUtil.findChildView(stickyTopView, R.id.company_descriptionTV);
		descriptionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDescription();
			}
		});
		ratingBar = (RatingBar) ViewUtil.findChildView(stickyTopView, R.id.content_detail_ratingbar);
		downLayout = (RelativeLayout) findViewById(R.id.content_pager_down_layout);
		downLayout.setOnClickListener(this);
		redPointImage = (ImageView) findViewById(R.id.content_pager_red_point_iv);

		dialogView = ViewUtil.inflateLayout(this,R.layout.binding_dialog);
		cancelText = (TextView) ViewUtil.findChildView(dialogView,R.id.binding_cancel_tv);
		cancelText.setOnClickListener(this);
		qqText = (TextView) ViewUtil.findChildView(dialogView,R.id.binding_to_qq);
		qqText.setOnClickListener(this);
		weixinText = (TextView) ViewUtil.findChildView(dialogView,R.id.binding_to_weixin);
		weixinText.setOnClickListener(this);
		fragmentContainer = (FrameLayout) findViewById(R.id.company_fl);

		stickyNavLayout = (StickyNavLayout) findViewById(R.id.StickyNavLayout);
		indicatorLayout = (LinearLayout) findViewById(R.id.id_stickynavlayout_indicator);
	}

	@Override
	public void onClick(View v) {
		// The QQ and WeChat entries start OAuth with authListener and close the dialog right away;
		// authListener then handles the result.
		switch (v.getId()){
			case R.id.binding_to_qq:
				UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.QQ, authListener);
				dialog.dismiss();
				break;
			case R.id.binding_to_weixin:
				UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
				dialog.dismiss();
				break;
			case R.id.binding_cancel_tv:
				dialog.dismiss();
				break;
			case R.id.content_head_return_layou:finish();
			break;
			case R.id.content_pager_down_layout:AppNavigator.startActivity(CompanyContentPagerActivity.this, AppDownManagerActivity.class);
			break;
			case R.id.content_layout_top_collection_icon_iv:
				toggleCollection();
				break;

		}
	}

	/**
	 * The server decides the new state. A returned collect of "0" marks the company uncollected
	 * with the gray icon, and any other value marks it collected with the yellow icon. For
	 * example, "1" shows the "收藏成功" toast. An empty body or a non-zero error leaves the icon as it
	 * was.
	 */
	private void toggleCollection() {
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("userid",PrefsUtils.getString("uid"));
		map.put("changshang_id",companyId);
		map.put("crc",PrefsUtils.getString("crc"));
		map.put("xx",System.currentTimeMillis());

		HttpUtil.post(AppConstants.COMPANY_COLLECT_URL, map, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}
			@Override
			public void onFinished() {

			}
			@Override
			public void onSuccess(String result) {
				if (!"".equals(result)){
					try {
						JSONObject obj = JSONObject.parseObject(result);
						if("0".equals(obj.getString("error"))){
							String collect = obj.getString("collect");
							if ("0".equals(collect)){
								company.setMember_collect("0");
								memberCollect = "0";
								ToastUtils.showToast(getApplication(),"取消收藏");
								collectionIcon.setImageResource(R.drawable.collection_gray);
							}else {
								company.setMember_collect("1");
								memberCollect = "1";
								ToastUtils.showToast(getApplication(),"收藏成功");
								collectionIcon.setImageResource(R.drawable.collection_yellow);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * On completion the platform picks the id and type: QQ sends its "uid" as type "2", and WeChat
	 * its "unionid" as type "1". Any other platform leaves both null. They are passed with the
	 * company id and "15" to bindThirdPartyAccount.
	 */
	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			dialog.dismiss();
			String openId = null;
			String type = null;
			if(SHARE_MEDIA.QQ.equals(platform)){
				openId = data.get("uid");
				type = "2";
			}else if (SHARE_MEDIA.WEIXIN.equals(platform)){
				openId = data.get("unionid");
				type = "1";
			}
			ListViewUtil.bindThirdPartyAccount(CompanyContentPagerActivity.this,company.getId()+"",openId,type,"15");
		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			dialog.dismiss();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {

		}
	};

	/**
	 * Only turns the red point on when the download red-point action arrives, and onResume decides
	 * when it is hidden again.
	 */
	class RedPointReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals(AppConstants.ACTION_DOWNLOAD_RED_POINT)){

				redPointImage.setVisibility(View.VISIBLE);
			}
		}
	}
}
