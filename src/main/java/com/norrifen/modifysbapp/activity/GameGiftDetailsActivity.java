/*
 * Shows one game gift's details, lets the user claim a redeem code for it, and lets them share the
 * gift page. onCreate reads the gift id and builds the page and three dialog views in initViews.
 * It then starts the gift-detail and user-info requests. The detail response is parsed into a
 * GiftItem and an AppInfo; the GiftItem goes to the handler, which fills the views. onClick routes
 * clicks by view id: a claim checks remain, claim state and the cached balance before
 * requestGiftCode, whose code comes back as handler message 222 and opens the success dialog.
 * giftItem, description and redeemCode are state the handler sets and the click, share and copy
 * paths read.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrifen.download.DownloadManager;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.GiftItem;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HandlerUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:游戏礼包领取界面
 */
public class GameGiftDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	/** 标题返回画面布局 **/
	RelativeLayout titleBackLayout;
	/** 标题分享图标 **/
	ImageView titleShareIv;
	ImageView gameIconIv;// 图标
	TextView giftNameTv;// 礼包名称
	TextView amountTv;// 面额
	TextView remainTv;// 剩余
	TextView endTimeTv;// 截止日期
	TextView remarkTv;// 使用说明
	TextView contentTv;// 礼包内容
	TextView getTv;// 领取
	private TextView giftListTv;// 同游戏的礼包列表s
	/**
	 * Set only by handler message 0; the click, share and reward paths dereference it, so they
	 * rely on the detail request having succeeded.
	 */
	GiftItem giftItem;// 礼包对象
	// 平台失败画面
	LoadDataErrorLayout errorLayout;
	private View downDialogView;
	private View noGoldDialogView;
	ImageView noGoldCloseIv;
	TextView earnMoneyTv;

	private View successDialogView;
	private ImageView successCloseIv;
	TextView codeContentTv;
	// 领取后的界面控件
	TextView copyTv;
	TextView extraTv2;
	TextView extraTv;
	TextView shareQqTv;// 分享到qq
	TextView shareWeixinTv;// 微信好友
	TextView shareQzoneTv;// qq空间
	private TextView successShareQqTv;
	private TextView successShareWeixinTv;
	private TextView successShareQzoneTv;

	// 分享控件
	private View shareDialogView;
	TextView shareWeixinZoneTv;// 朋友圈
	TextView shareBackTv;// 返回

	/**
	 * Taken from the "gifId" intent extra in onCreate and sent as the "id" parameter of the detail
	 * request.
	 */
	private String gifId;// 礼包id
	/**
	 * Filled by handler message 222 and read when the copy button is tapped.
	 */
	private String redeemCode;// 兑换码
	Dialog successDialog;// 成功后弹框
	Dialog shareDialog;
	Dialog noGoldDialog;// 金币不足弹框
	Dialog downDialog;// 下载弹框
	//友盟分享媒体对象
	SHARE_MEDIA qqMedia=SHARE_MEDIA.QQ;
	SHARE_MEDIA weixinMedia=SHARE_MEDIA.WEIXIN;
	SHARE_MEDIA qzoneMedia=SHARE_MEDIA.QZONE;
	SHARE_MEDIA weixinCircleMedia=SHARE_MEDIA.WEIXIN_CIRCLE;
	/**
	 * First element of the "game" array in the detail response; the dialog_downD button queues it
	 * for download.
	 */
	AppInfo appInfo;// 下载对象
	boolean isLoaded = false;

	/**
	 * Read and cleared by both the no-gold dialog path and the share dialog paths; each also
	 * creates its dialog when its dialog field is still null.
	 */
	private boolean firstShow = true;
	private boolean firstShowDown = true;
	private boolean firstShowSuccess = true;
	/**
	 * Written by the loadUserInfo response and returned by loadUserInfo as it stands at call time.
	 */
	private UserInfo userInfo;//用户信息
	/**
	 * Plain-text gift content built in handler message 0 and used as the share description.
	 */
	private String description;
	/**
	 * Built without a Looper argument, so it is bound to the thread that constructs the activity,
	 * which is the main thread; request results reach it as messages and it updates views there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 carries the GiftItem parsed by loadGiftDetail; a null obj leaves the
				// views unchanged.
				giftItem = (GiftItem) msg.obj;
				if (giftItem != null) {
					errorLayout.hideLayout();
					// Button state from remain and get: remain "3" with get "1" shows "领取"; remain
					// "3" with get "0" shows "已领取" on the gray drawable; remain "0" shows "暂无" on
					// plain gray whatever get is. Integer.valueOf throws NumberFormatException for
					// a non-numeric remain.
					if (Integer.valueOf(giftItem.getRemain()) != 0) {
						if ("1".equals(giftItem.getGet())) {
							ViewUtil.setTextIfChanged(getTv, "领取");
						} else {
							ViewUtil.setTextIfChanged(getTv, "已领取");
							
							getTv.setBackgroundResource(R.drawable.content_detail_getgift_bg_gray);
						}
					} else {
						ViewUtil.setTextIfChanged(getTv, "暂无");
						getTv.setBackgroundColor(Color.GRAY);
					}
					ViewUtil.setTextIfChanged(giftNameTv, giftItem.getHaoname());
					ViewUtil.setTextIfChanged(contentTv, Html.fromHtml(giftItem.getContent()));
					// Strips tags and then &nbsp; to get the plain share description, e.g.
					// "<p>10&nbsp;gold</p>" becomes "10gold".
					description=giftItem.getContent().replaceAll("<[^>]*>", "");
					description=description.replaceAll("&nbsp;", "");
					ViewUtil.setTextIfChanged(remarkTv, Html.fromHtml(giftItem.getRemark()));
					ViewUtil.setTextIfChanged(amountTv, giftItem.getAmount());
					ViewUtil.setTextIfChanged(remainTv, giftItem.getRemain());
					ViewUtil.setTextIfChanged(endTimeTv, giftItem.getEndtime());
					// Glide shows gray_bg while the icon loads and when it fails;
					// DiskCacheStrategy.SOURCE keeps the downloaded source data on disk.
					Glide.with(getBaseContext()).load(giftItem.getGame_icon())
							.placeholder(R.drawable.gray_bg)
							.error(R.drawable.gray_bg)
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.crossFade().into(gameIconIv);
					giftListTv.setText(giftItem.getGift());
				}
				break;
			case 222:// 请求礼包码成功
				// Message 222 carries the code string from requestGiftCode's success response.
				redeemCode = (String) msg.obj;
				// The shown count is one less than the loaded value, e.g. remain "5" becomes
				// "剩余:4"; giftItem's remain field itself is left as it was.
				ViewUtil.setTextIfChanged(remainTv,
						"剩余:" + (Integer.valueOf(giftItem.getRemain()) - 1));//礼包数量减一
				ViewUtil.setTextIfChanged(getTv, "已领取");
				getTv.setBackgroundResource(R.drawable.content_detail_getgift_bg_gray);
				// A new success dialog is created on each successful claim and stored in
				// successDialog, which the close and share buttons dismiss.
				successDialog = DialogUtils.showDialog(GameGiftDetailsActivity.this, successDialogView, 85, Gravity.CENTER, false);
				ViewUtil.setTextIfChanged(codeContentTv, "兑换码: "+redeemCode);
				break;
			}
		};
	};
	TextView backDTv;
	TextView downDTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initViews, which looks views up in that layout, and
		// initViews before loadGiftDetail, whose callback uses errorLayout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_gift_detail);
		//读取前一个界面传递的参数
		gifId = getIntent().getStringExtra("gifId");
		initViews();
		loadGiftDetail();//加载礼包详情
		// Called here so the userInfo field can be filled by the time the claim button is tapped.
		loadUserInfo();//加载用户信息
	}

	/**
	 * 加载礼包详情
	 */
	private void loadGiftDetail() {
		// 初始化参数
		Map<String, Object> params = new HashMap<String, Object>();
		// 封装参数
		params.put("userid", PrefsUtils.getString("uid"));
		params.put("id", gifId);
		params.put("is_gift", 1);
		params.put("replace", 1);
		// 发送网络请求
		HttpUtil.get(AppConstants.goodsSeePath, params,
				new LoadErrorCallback<String>(getApplicationContext(),
						errorLayout) {

					@Override
					public void onSuccess(String result) {
						try {
							// 解析json数据
							JSONObject jsonObject = JSONObject
									.parseObject(result);
							// getJSONArray returns null for a missing key, and then the get(0)
							// calls throw, as they do for an empty array; the catch shows the
							// empty-state layout in both cases.
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							JSONArray gameArray = jsonObject
									.getJSONArray("game");
							// Only the first gift in "data" is used; each field is copied by name
							// into a new GiftItem.
							JSONObject giftJson = jsonArray.getJSONObject(0);
							GiftItem giftContent = new GiftItem();
							// 赋值
							giftContent.setHaoid(giftJson.getString("haoid"));
							giftContent.setGameid(giftJson
									.getString("gameid"));
							giftContent.setHaoname(giftJson
									.getString("haoname"));
							giftContent
									.setGame_icon(giftJson
											.getString("hao_pic"));
							giftContent.setGet(giftJson.getString("get"));
							giftContent.setContent(giftJson
									.getString("content"));
							giftContent.setInstruction(giftJson
									.getString("instruction"));
							giftContent
									.setRemark(giftJson.getString("remark"));
							giftContent
									.setEndtime(giftJson.getString("endtime"));
							giftContent.setTotal(giftJson
									.getString("total"));
							giftContent
									.setRemain(giftJson.getString("remain"));
							giftContent.setAmount(giftJson
									.getString("amount"));
							giftContent.setMurl(giftJson.getString("murl"));
							giftContent.setGift(giftJson.getString("gift"));
							// The "game" array is re-serialised and bound to AppInfo, keeping its
							// first entry for the download button.
							appInfo = JSONArray.parseArray(gameArray.toString(), AppInfo.class).get(0);
							// Sent as message 0, which the handler turns into view updates.
							HandlerUtils.sendMessage(handler, 0, giftContent);
							errorLayout.hideLayout();
						} catch (Exception e) {
							// 加载数据失败
							errorLayout.showErrorType(LoadDataErrorLayout.TYPE_EMPTY);
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void initViews() {
		// Looks up the page views, then inflates the no-gold, download, success and share dialog
		// layouts once and wires their buttons to this activity, so onClick also receives clicks
		// from inside dialogs; the Dialog objects are created later from these views.
		gameIconIv = (ImageView) ViewUtil.findActivityView(this,
				R.id.imageView_pic);
		// 加载失败提示界面
		errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(
				GameGiftDetailsActivity.this, R.id.load_data_error_layout);
		//领取
		getTv = (TextView) ViewUtil.findActivityView(this, R.id.tv_ling);
		//标题布局
		titleBackLayout = (RelativeLayout) ViewUtil.findActivityView(this,
				R.id.title_layout_back);
		titleShareIv = (ImageView) ViewUtil.findActivityView(this, R.id.title_layout_share_iv);
		giftNameTv = (TextView) ViewUtil
				.findActivityView(this, R.id.libao_name);
		amountTv = (TextView) ViewUtil
				.findActivityView(this, R.id.tv_persent);
		endTimeTv = (TextView) ViewUtil
				.findActivityView(this, R.id.text_out_time);
		remainTv = (TextView) ViewUtil.findActivityView(this, R.id.tv_num);
		remarkTv = (TextView) ViewUtil
				.findActivityView(this, R.id.tv_explain);
		contentTv = (TextView) ViewUtil.findActivityView(this,
				R.id.tv_content);
		getTv.setOnClickListener(this);
		titleBackLayout.setOnClickListener(this);
		titleShareIv.setOnClickListener(this);
		titleShareIv.setVisibility(View.VISIBLE);//显示分享图标
		noGoldDialogView = (View) ViewUtil.inflateLayout(GameGiftDetailsActivity.this,
				R.layout.gamegift_nogold_dialog);
		noGoldCloseIv = (ImageView) ViewUtil.findChildView(noGoldDialogView,
				R.id.dialog_no_glod_close_iv);
		earnMoneyTv = (TextView) ViewUtil.findChildView(noGoldDialogView,
				R.id.dialog_no_glod_earn_money_tv);
		
		
		// Download dialog view; its two buttons are handled by the tv_backD and dialog_downD cases
		// in onClick.
		downDialogView=(View) ViewUtil.inflateLayout(GameGiftDetailsActivity.this, R.layout.gamegift_downdialog);
		downDTv=(TextView) ViewUtil.findChildView(downDialogView, R.id.dialog_downD);
		backDTv=(TextView) ViewUtil.findChildView(downDialogView,R.id.tv_backD);
		ViewUtil.setClickListener(downDTv, this);
		ViewUtil.setClickListener(backDTv, this);
		
		ViewUtil.setClickListener(noGoldCloseIv, this);
		ViewUtil.setClickListener(earnMoneyTv, this);
		
		
		// Success dialog view: holds the code text, copy, close and three share buttons.
		successDialogView = (View) ViewUtil.inflateLayout(
				GameGiftDetailsActivity.this,
				R.layout.game_getgift_success_dialog);
		codeContentTv = (TextView) ViewUtil.findChildView(successDialogView,
				R.id.game_getgift_code_content_tv);
		copyTv = (TextView) ViewUtil.findChildView(successDialogView,
				R.id.game_getgift_copy);
		successCloseIv = (ImageView) ViewUtil.findChildView(successDialogView,
				R.id.game_getgift_close_iv);
		successShareQqTv = (TextView) ViewUtil.findChildView(successDialogView,
				R.id.game_getgift_share_to_qq);
		successShareQzoneTv = (TextView) ViewUtil.findChildView(
				successDialogView, R.id.game_getgift_share_to_qqzone);
		successShareWeixinTv = (TextView) ViewUtil.findChildView(
				successDialogView, R.id.game_getgift_share_to_weixin);
		successShareQqTv.setOnClickListener(this);
		copyTv.setOnClickListener(this);
		successShareQzoneTv.setOnClickListener(this);
		successShareWeixinTv.setOnClickListener(this);
		successCloseIv.setOnClickListener(this);

		// 分享控件设置及监听
		shareDialogView = (View) ViewUtil.inflateLayout(GameGiftDetailsActivity.this,
				R.layout.share_dialog);
		shareQqTv = (TextView) ViewUtil.findChildView(shareDialogView,
				R.id.share_to_qq);
		shareWeixinTv = (TextView) ViewUtil.findChildView(shareDialogView,
				R.id.share_to_weixin);
		shareQzoneTv = (TextView) ViewUtil.findChildView(shareDialogView,
				R.id.share_to_qq_zone);
		shareWeixinZoneTv = (TextView) ViewUtil.findChildView(shareDialogView,
				R.id.share_to_weixin_zone);
		shareBackTv = (TextView) ViewUtil.findChildView(shareDialogView,
				R.id.tv_back_share);
		shareQqTv.setOnClickListener(this);
		shareWeixinTv.setOnClickListener(this);
		shareQzoneTv.setOnClickListener(this);
		shareWeixinZoneTv.setOnClickListener(this);
		shareBackTv.setOnClickListener(this);

		// 同游戏的礼包列表
		giftListTv = (TextView) ViewUtil.findActivityView(this,
				R.id.game_gift_detail_list_tv);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the activity result to the Umeng share API so that platform screens opened by a
		// share can report back to shareCallback.
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
		Log.d("result","onActivityResult");	
	}
	
	/**
	 * 配置分享回调
	 */
	private UMShareListener shareCallback=new UMShareListener() {
		
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}
		
		@Override
		public void onResult(SHARE_MEDIA platform) {
			if (shareDialog != null) {
				shareDialog.dismiss();
			}
			reportShareReward();
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};
	
	/**
	 * 分享奖励
	 */
	private void reportShareReward(){
		// Sends the gift's game id and the stored user id; it reads giftItem, so it relies on the
		// detail request having filled it.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", giftItem.getGameid());
		params.put("userid", PrefsUtils.getString("uid"));
		
		HttpUtil.get(AppConstants.discoverSharePath, params, new Callback.CommonCallback<String>() {

			public void onCancelled(Callback.CancelledException cex) {
			}

			public void onError(Throwable ex, boolean isOnCallback) {
			}

			public void onFinished() {
			}

			public void onSuccess(String result) {
				try {
					JSONObject json=JSONObject.parseObject(result);
					// Toasts only when error is "0": amount "5" gives "分享成功金币+5", while an empty
					// or "0" amount gives "分享成功"; any other error value or a parse failure shows
					// nothing.
					if("0".equals(json.getString("error"))){
						String amount=json.getString("amount");
						if(ValidationUtils.isNotEmptyValue(amount)&&!"0".equals(amount)){
							ToastUtils.showToast(getApplicationContext(), "分享成功金币+"+amount);
						}else{
							ToastUtils.showToast(getApplicationContext(), "分享成功");
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 分享到指定的媒体
	 * @param media
	 */
	private void shareWithMedia(SHARE_MEDIA media){
		try {
			
			// Builds a web-link share with murl as link, gift name as title, game icon as
			// thumbnail and the tag-stripped description, reporting to shareCallback; any
			// exception while building or starting it is only printed.
			ShareAction shareAction=new ShareAction(this);
			shareAction.setPlatform(media);
			UMWeb umweb=new UMWeb(giftItem.getMurl());
			umweb.setTitle(giftItem.getHaoname());
			umweb.setThumb(new UMImage(this, giftItem.getGame_icon()));
			umweb.setDescription(description);
			shareAction.withMedia(umweb);
			shareAction.setCallback(shareCallback);
			shareAction.share();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Posts the claim request with user id, gift id, game id and the stored crc value.
	 */
	private void requestGiftCode() {
		Map params = new HashMap();
		params.put("userid", PrefsUtils.getString("uid"));
		params.put("haoid", giftItem.getHaoid());
		params.put("gameid", giftItem.getGameid());
		params.put("crc", PrefsUtils.getString("crc"));
		// The "imie" value is PackageUtil.encrypt applied to the IMEI and Android ID joined end to
		// end.
		params.put("imie", PackageUtil.encrypt(DeviceUtils
				.getImei(GameGiftDetailsActivity.this)
				+ DeviceUtils.getAndroidId(GameGiftDetailsActivity.this)));
		HttpUtil.post(AppConstants.giftGetPath, params,
				new Callback.CommonCallback<String>() {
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
					public void onSuccess(String resultString) {
						JSONObject jsonObject = JSONObject
								.parseObject(resultString);
						String error = jsonObject.getString("error");
						// On error "0", data.code goes to the handler as message 222 and get
						// becomes "0", so a later tap on the claim button takes the
						// already-claimed branch; error "2" and any other value change nothing.
						if ("0".equals(error)) {
							JSONObject dataObject = jsonObject
									.getJSONObject("data");
							String code = dataObject.getString("code");
							// 向handler发送消息，更新界面
							HandlerUtils.sendMessage(handler, 222, code);
							//更改领取状态
							giftItem.setGet("0");
						} else if ("2".equals(error)) {
						}
					}
				});
	}

	// 复制内容到剪切板
	 public void copyToClipboard(String text) {
	 // From Honeycomb on, the text is stored as a plain-text ClipData labelled "label"; earlier
	 // releases use the older android.text ClipboardManager, which only takes text.
	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	 ClipboardManager clipboard = (ClipboardManager) this
	 .getSystemService(Context.CLIPBOARD_SERVICE);
	 ClipData clip = ClipData.newPlainText("label", text);
	 clipboard.setPrimaryClip(clip);
	 } else {
	 android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
	 this
	 .getSystemService(Context.CLIPBOARD_SERVICE);
	 clipboard.setText(text);
	 }
	 }
	@Override
	public void loadData() {

	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; page views and the buttons inside the inflated dialog views all
		// report here.
		switch (v.getId()) {
		case R.id.title_layout_back:
			finish();// 返回
			break;
		case R.id.tv_ling:
			// Claim path: remain above zero, get equal to "1", and balance minus gift amount not
			// negative, e.g. balance 100 and amount 30 leave 70 and the code is requested, while
			// balance 20 leaves -10 and the no-gold dialog appears.
			if (Integer.valueOf(giftItem.getRemain())>0) {// 如果礼包剩余还有
				if ("1".equals(giftItem.getGet())) {// 判断是否领取或购买
					// 如果前面都满足，则请求领取礼包兑换码
					// 判断是否用户的金币够领取，如果领取满足，在点击后这里，进行金币验证。
					UserInfo userInfo=loadUserInfo();
					//先加载用户信息，判断金额是否够
					if((Integer.valueOf(userInfo.getAmount())-Integer.valueOf(giftItem.getAmount()))>=0){
						requestGiftCode();
					}else{
						// 判断是不是第一次,初始化弹框
						// 金币不足，设置弹框，显示或关闭弹框
						if (firstShow || noGoldDialog == null) {
							
							noGoldDialog= DialogUtils.showDialog(this, noGoldDialogView, 0, Gravity.BOTTOM, false);
							firstShow = false;
						}else{
							//关闭弹框
							if(noGoldDialog.isShowing()){
								noGoldDialog.dismiss();
							}
							//显示弹框
							noGoldDialog.show();
						}
						
					}
				}else {
					ToastUtils.showToast(this, "您已经领取过了,在我的礼包中查询");
				}
			}else {
				ToastUtils.showToast(this, "您暂时不能领取该礼包");
			}
			break;
		case R.id.dialog_no_glod_close_iv:
			if(noGoldDialog.isShowing()){
				noGoldDialog.dismiss();
			}
			break;
		case R.id.dialog_no_glod_earn_money_tv:
			try {
				//赚钱去，跳转到任务界面
				startActivity(new Intent(this, TaskDownActivity.class));
				noGoldDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.game_getgift_close_iv:// 关闭按钮
			successDialog.dismiss();
			break;
		case R.id.game_getgift_copy:// 复制兑换码
			// Copies the code from the last successful claim.
			copyToClipboard(redeemCode);
			ToastUtils.showToast(this, "复制成功:验证码为"+redeemCode);
			break;
		case R.id.game_getgift_share_to_qq:
			shareWithMedia(qqMedia);
			break;
		case R.id.game_getgift_share_to_qqzone:
			shareWithMedia(qzoneMedia);
			break;
		case R.id.game_getgift_share_to_weixin:
			shareWithMedia(weixinMedia);
			break;
		// Swaps the success dialog for the share dialog, using the same create-once-then-reshow
		// steps and shared firstShow flag as the title share button, then marks the claim button
		// as claimed.
		case R.id.dialog_shares:// 分享按钮
			// 分享游戏礼包
			if (successDialog.isShowing()) {
				successDialog.dismiss();
			}
			try {
				// 判断是不是第一次显示
				if (firstShow || shareDialog == null) {
					shareDialog = DialogUtils.showDialog(this, shareDialogView, 85, Gravity.CENTER, false);
					firstShow = false;
				}
				else{
					if(shareDialog.isShowing()){
						shareDialog.dismiss();
					}
					shareDialog.show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			getTv.setBackgroundResource(R.drawable.content_detail_getgift_bg_gray);
			getTv.setText("已领取");
			break;
		case R.id.tv_backD:
			if(downDialog.isShowing()){
				downDialog.dismiss();
			}
			break;
		case R.id.dialog_downD://下载按钮
			// Queues appInfo from the detail response with the download manager, closes the dialog
			// and opens the download manager screen.
			DownloadManager.getInstance().addDownload(appInfo, null);
			downDialog.dismiss();
			AppNavigator.startActivity(this, AppDownManagerActivity.class);
			break;
		// These come from the share dialog; the success dialog's own share buttons map to the same
		// media above.
		case R.id.share_to_qq:
			shareWithMedia(qqMedia);
			break;
		case R.id.share_to_weixin:
			shareWithMedia(weixinMedia);
			break;
		case R.id.share_to_weixin_zone://微信朋友圈
			shareWithMedia(weixinCircleMedia);
			break;
		case R.id.share_to_qq_zone://qq空间
			shareWithMedia(qzoneMedia);
			break;
		// Same create-once-then-reshow steps as the dialog_shares case, without touching the claim
		// button.
		case R.id.title_layout_share_iv://标题分享点击
			try {
				// 判断是不是第一次显示
				if (firstShow || shareDialog == null) {
					shareDialog = DialogUtils.showDialog(this, shareDialogView, 85, Gravity.CENTER, false);
					firstShow = false;
				}
				else{
					if(shareDialog.isShowing()){
						shareDialog.dismiss();
					}
					shareDialog.show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Closes the share dialog without sharing.
		case R.id.tv_back_share:
			if(shareDialog.isShowing()){
				shareDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载用户信息
	 */
	private UserInfo loadUserInfo() {
		// 初始化参数
		Map<String, Object> params = new HashMap<String, Object>();
		// 封装参数
		params.put("userId", PrefsUtils.getString("uid"));
		params.put("crc", PrefsUtils.getString("crc"));
		params.put("version", AppConstants.appVersion);
		params.put("qudao", AppConstants.channelId);
		// 发送网络请求
		HttpUtil.post(AppConstants.userInfoPath, params, new Callback.CommonCallback<String>() {

			public void onCancelled(Callback.CancelledException cex) {

			}

			public void onError(Throwable ex, boolean isOnCallback) {

			}

			public void onFinished() {

			}

			public void onSuccess(String result) {
				// 解析json数据
				JSONObject jsonObject = JSON.parseObject(result);
				String error = jsonObject.getString("error");
				if ("0".equals(error)) {
					String data = jsonObject.getString("data");
					userInfo = JSON.parseObject(data, UserInfo.class);
				}
			}
		});
		return userInfo;
	}
}
