/*
 * Shows an activity page in a WebView for the id passed as "postid", lets the user post a text
 * reply with picked images, and shares the page through the Umeng share API. onCreate wires the
 * views, starts the page load and requests the share title, icon, text and URL, which stay null
 * until that request succeeds. A reply is built and uploaded on a pool thread, which reports back
 * to the main-thread Handler by message code, and the handler reloads the page after success.
 * Picked images live in the shared static list ListViewUtil.selectedImages, which the photo grid
 * reads and which is cleared on back, on success and after a parsed upload response.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.emoji.PostdetailEmojiLayout;
import com.norrifen.modifysbapp.imgscann.AlbumActivity;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.BitmapUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.FileUtils;
import com.norrifen.modifysbapp.util.HttpUploadUtil;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Acts as three listeners: OnClickListener for the title bar and the share dialog buttons,
 * EmojiSendListener for the reply bar's send and photo toggle, and ReloadListener for the retry
 * button of the error overlay.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PostInteractiveActivity extends BaseActivity implements View.OnClickListener,
		PostdetailEmojiLayout.EmojiSendListener, LoadDataErrorLayout.ReloadListener {

	private RelativeLayout backLayout;
	private TextView titleText, shareQqText,shareQqZoneText,shareWeixinText,shareWeixinZoneText,shareBackText;
	private WebView webView;
	private String postId;
	private PostdetailEmojiLayout emojiLayout;
	private LoadDataErrorLayout errorLayout;
	/**
	 * Starts true, so the first togglePhotoPanel call shows the photo panel and builds the grid.
	 */
	private boolean emojiPanelHidden = true;
	/**
	 * Filled only by loadShareInfo, and only from fields the server sends non-empty.
	 */
	private String  shareContent,shareIcon,shareUrl;
	private String unusedText;
	private String shareTitle;
	private ImageView shareIcon_iv;
	private View shareDialogView;
	private Dialog shareDialog;
	/**
	 * True until the share icon is first tapped. That tap builds shareDialog through
	 * DialogUtils.showDialog, and later taps reuse the same Dialog, so shareDialog is null before
	 * the first tap.
	 */
	private boolean firstShare = true;
	SHARE_MEDIA qqMedia= SHARE_MEDIA.QQ;
	SHARE_MEDIA qzoneMedia= SHARE_MEDIA.QZONE;
	SHARE_MEDIA weixinMedia= SHARE_MEDIA.WEIXIN;
	SHARE_MEDIA weixinZoneMedia= SHARE_MEDIA.WEIXIN_CIRCLE;
	/**
	 * Raised by one on each refreshGrid call until it equals the number of selected images. For
	 * example, 0 with two images becomes 1.
	 */
	private int uploadIndex = 0;
	private ImageGridAdapter gridAdapter;
	/**
	 * Scratch list of paths. getImagePaths appends to it, and submitReply appends the absolute
	 * path of each file it uploads.
	 */
	private ArrayList<String> imagePaths = new ArrayList<>();
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the creating thread, the
	 * main thread here. Workers post codes: 1 redraws the grid, 2 shows a generic failure toast, 3
	 * shows the locked-user message, 4 handles success and 5 shows the server's own message.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				gridAdapter.notifyDataSetChanged();
				break;

			case 2:
				Toast.makeText(PostInteractiveActivity.this,"回复失败，请稍候再试！", Toast.LENGTH_SHORT)
						.show();
				break;

			case 3:
				ToastUtils.showToast(
						PostInteractiveActivity.this,
						getResources().getString(R.string.lock_user_msg));
				break;
			case 4:
				ToastUtils.showToast(PostInteractiveActivity.this, "回复成功");
				// Success clears the static selection and the input, then reloads the page so the
				// new reply shows.
				ListViewUtil.selectedImages.clear();
				emojiLayout.getSendContentEt().setText("");
				webView.loadUrl(AppConstants.activityShowUrl + postId);

				break;
					case 5:
				// errorMessage is written by the upload worker before it posts code 5.
				if(ValidationUtils.isNotEmptyValue(errorMessage)){
					ToastUtils.showToast(PostInteractiveActivity.this,errorMessage);
				}
					break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_activity);
		// If the extra is absent, postId is null and every URL built from it ends in the text
		// "null".
		postId = getIntent().getStringExtra("postid");
		initViews();
		loadData();
		// Share info is requested once per screen. shareTo reads the fields this request fills.
		loadShareInfo(postId);
	}

	@Override
	public void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
		titleText = (TextView) findViewById(R.id.title_layout_backtv);
		webView = (WebView) findViewById(R.id.sys_activity_webwiew);
		emojiLayout = (PostdetailEmojiLayout) findViewById(R.id.sys_activity_emojiLayout);
		errorLayout = (LoadDataErrorLayout) findViewById(R.id.sys_activity_load_data_layout);

		shareIcon_iv = (ImageView) findViewById(R.id.title_layout_share_iv);
		errorLayout.setReLoadBtnListener(this);

		backLayout.setOnClickListener(this);
		shareIcon_iv.setOnClickListener(this);
		emojiLayout.setSendDataListener(this);

		shareIcon_iv.setVisibility(View.VISIBLE);

		// The share dialog layout is inflated once here. Its four targets and its back button all
		// route to onClick.
		shareDialogView = ViewUtil.inflateLayout(this, R.layout.share_dialog);
		shareQqText = (TextView) shareDialogView.findViewById(R.id.share_to_qq);
		shareQqZoneText = (TextView) shareDialogView.findViewById(R.id.share_to_qq_zone);
		shareWeixinText = (TextView) shareDialogView.findViewById(R.id.share_to_weixin);
		shareWeixinZoneText = (TextView) shareDialogView.findViewById(R.id.share_to_weixin_zone);
		shareBackText = (TextView) shareDialogView.findViewById(R.id.tv_back_share);
		shareQqText.setOnClickListener(this);
		shareQqZoneText.setOnClickListener(this);
		shareWeixinText.setOnClickListener(this);
		shareWeixinZoneText.setOnClickListener(this);
		shareBackText.setOnClickListener(this);
		View upLoadDialogView = LayoutInflater.from(this).inflate(R.layout.upload_dialogshare, null);
		new Dialog(this, R.style.recommend_isntall_style).setContentView(upLoadDialogView);

		// The emoji icon of the reply bar is hidden on this screen.
		emojiLayout.getEmojiIv().setVisibility(View.GONE);
	}

	@Override
	@SuppressLint("JavascriptInterface")
	public void loadData() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		// JavaScript must be on for page scripts to call the JsBridge methods registered below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");

		titleText.setText(getResources().getString(R.string.sys_activity));
		webView.setWebViewClient(new PostWebViewClient());
		// Page scripts reach JsBridge through the global name cards. Only methods marked
		// @JavascriptInterface are exposed.
		webView.addJavascriptInterface(new JsBridge(), "cards");
		webView.loadUrl(AppConstants.activityShowUrl + postId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the share SDK can finish a share that returned from another app. The
		// album picker, started with request code 0, gets no handling here; the grid is refreshed
		// in onRestart instead.
		UMShareAPI.get(PostInteractiveActivity.this).onActivityResult(requestCode,resultCode,data);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_back:
			// Clears the shared static selection before finishing, so it does not stay filled
			// after this screen closes.
			ListViewUtil.selectedImages.clear();
			ListViewUtil.hideKeyboard(emojiLayout.getSendContentEt());
			finish();
			break;

		case R.id.tv_back_share:
			shareDialog.dismiss();
			break;

		case R.id.share_to_qq:
			shareTo(qqMedia);
			break;

		case R.id.share_to_weixin:
			shareTo(weixinMedia);
			break;

		case R.id.share_to_weixin_zone:
			shareTo(weixinZoneMedia);
			break;

		case R.id.share_to_qq_zone:
			shareTo(qzoneMedia);
			break;
		case R.id.title_layout_share_iv:

			if (firstShare) {
				shareDialog = DialogUtils.showDialog(this, shareDialogView, 85,
						Gravity.CENTER, false);
				firstShare = false;
			} else {
				if (shareDialog.isShowing()) {
					shareDialog.dismiss();
				}
				shareDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Methods called by the page's JavaScript. WebView invokes them on its own background thread,
	 * not the main thread.
	 */
	private class JsBridge {

		@JavascriptInterface
		public void Jump2Person(String jsondta) {
			// An id equal to the stored uid opens the user's own profile, the value "1" opens
			// nothing, and any other id opens the trends page with that id as userid.
			if (jsondta.equals(PrefsUtils.getString("uid"))) {
				Intent intent = new Intent(PostInteractiveActivity.this,ActivityPersonal.class);
				startActivity(intent);
			} else if(!"1".equals(jsondta)){
					Intent intent = new Intent(PostInteractiveActivity.this,OtherPersonalTrendsActivity.class);
					intent.putExtra("userid", jsondta);
					startActivity(intent);
			}
		}

		@JavascriptInterface
		public void JumpToApp(String appId) {
			Bundle bundle = new Bundle();
			bundle.putString("appId", appId);
			AppNavigator.startActivityWithBundle(PostInteractiveActivity.this, AppContentPagerActivity.class, bundle);
		}


		@JavascriptInterface
		public void ImgBrowser(String url) {
			List<String> urls = new ArrayList<String>();
			urls.add(url);
			// The previewer gets a one-image list opened at index 0.
			ListViewUtil.previewImages(PostInteractiveActivity.this, 0, urls);
		}
	}

	class PostWebViewClient extends WebViewClient {

		/**
		 * Set by onReceivedError for a main-frame failure and reset at each onPageStarted, so
		 * onPageFinished can tell whether the load that just ended failed.
		 */
		private boolean mainFrameFailed = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true cancels every navigation inside the WebView. Only URLs whose text
			// after the last dot is lowercase jpg, png, jpeg or gif open in the image previewer.
			// For example, "a/b.png" gives "png", while a URL with no dot yields the whole URL as
			// its suffix because lastIndexOf returns -1.
			String suffix = url.substring(url.lastIndexOf(".") + 1);
				if ("jpg".equals(suffix) || "png".equals(suffix)
						|| "jpeg".equals(suffix) || "gif".equals(suffix)) {
					List<String> urls = new ArrayList<String>();
					urls.add(url);
					ListViewUtil.previewImages(PostInteractiveActivity.this, 0, urls);
				}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mainFrameFailed = false;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// A load without a main frame error, including one from onReload, removes any error overlay.
			if (!mainFrameFailed) {
				errorLayout.hideError();
			}
			super.onPageFinished(view, url);

		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedError(WebView view,
				WebResourceRequest request, WebResourceError error) {
			// TYPE_SERVER_ERROR is shown while a network is present and TYPE_NO_NETWORK when
			// there is none. This overload is only called on API 23 and later.
			if (request.isForMainFrame()) {
				mainFrameFailed = true;
				if (NetworkUtil
						.isNetworkAvailable(PostInteractiveActivity.this)) {
					errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
				} else {
					errorLayout.showError(LoadDataErrorLayout.TYPE_NO_NETWORK);
				}
			}
			super.onReceivedError(view, request, error);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onReload() {
		// Retry from the error overlay reloads the same URL that loadData used.
		webView.loadUrl(AppConstants.activityShowUrl + postId);
	}

	@Override
	public void onSend(EditText editText, String content) {
		// The keyboard and the emoji panel close before validation, so they close even when the
		// content is rejected.
		ListViewUtil.hideKeyboard(emojiLayout.getSendContentEt());
		emojiLayout.hideEmojiPanel();
		if (isContentValid(content)) {
			submitReply(content);

		}

	}

	@Override
	public void togglePhotoPanel() {
		if (emojiPanelHidden) {
			emojiPanelHidden = false;
			emojiLayout.getEmojiPhotolayout().setVisibility(View.VISIBLE);
			// A new grid adapter is built each time the panel opens.
			setupGrid();
		} else {
			emojiPanelHidden = true;
			emojiLayout.getEmojiPhotolayout().setVisibility(View.GONE);
		}
	}

	private boolean isContentValid(String content) {
		// Only the exact empty string is rejected, so whitespace-only text passes.
		if (!"".equals(content)) {
			return true;
		}
		Toast.makeText(PostInteractiveActivity.this,"输入不能为空且不包含特殊字符", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Only success has behaviour: it reports the share for a reward and closes the dialog. Start,
	 * error and cancel do nothing.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		/**
		 * @descrption 分享开始的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		/**
		 * @descrption 分享成功的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {
			reportShareReward();
			try   
			{  
			shareDialog.dismiss();  
			}  
			catch (Exception e)   
			{  
				e.printStackTrace();
			shareDialog.dismiss();  
			}  
		}

		/**
		 * @descrption 分享失败的回调
		 *
		 * @param platform 平台类型
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
		}

		/**
		 * @descrption 分享取消的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};


	private void shareTo(SHARE_MEDIA media) {
		try {
			ShareAction shareAction = new ShareAction(PostInteractiveActivity.this);
			shareAction.setPlatform(media);
			// The share fields are filled asynchronously by loadShareInfo and stay null until it
			// succeeds. Any exception here is logged and a failure toast is shown.
			UMWeb web = new UMWeb(shareUrl);
			web.setThumb(new UMImage(this,shareIcon));
			web.setTitle(shareTitle);
			web.setDescription(shareContent);
			shareAction.withMedia(web);
			shareAction.setCallback(shareListener);
			shareAction.share();
		}catch (Exception ex){
			ex.printStackTrace();
			ToastUtils.showToast(PostInteractiveActivity.this, "分享失败，请稍候再试！");
		}

	}


	/**
	 * Created fresh by each submitReply call and dismissed by its worker on every outcome.
	 */
	Dialog uploadDialog = null;
	String emptyString = "";
	/**
	 * Written by the upload worker for each image, as fields rather than locals.
	 */
	File tempFile;
	String currentImagePath = null;
	/**
	 * Holds the server's "msg" text for error code 4.
	 */
	String errorMessage;

	private void submitReply(String content) {
		// The progress dialog is created on the main thread before the worker starts.
		uploadDialog = DialogUtils.createUploadDialog(PostInteractiveActivity.this);

		VqsApp.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {

				// Deletes the temp folder under external storage before any image files are
				// prepared.
				if (ValidationUtils.isNotEmptyValue(Environment.getExternalStorageDirectory() + "/temp")) {
					FileUtils.deleteRecursive(Environment.getExternalStorageDirectory() + "/temp"
					);
				}
				// Form fields of the multipart request. userid and crc come from preferences, and
				// activity_id is this page's postId.
				Map<String, String> maps = new HashMap<>();
				maps.put("userid", PrefsUtils.getString("uid"));
				maps.put("content", content);
				maps.put("version", AppConstants.appVersion);
				maps.put("qudao", AppConstants.channelId);
				maps.put("crc", PrefsUtils.getString("crc"));
				maps.put("activity_id", postId);

				Map<String, File> files = new HashMap<String, File>();
				// Each selected image becomes one file part keyed by its file name. Two images
				// with the same name share a key, so the later one replaces the earlier in the
				// map.
				for (int i = 0; i < ListViewUtil.selectedImages.size(); i++) {
					PostInteractiveActivity.this.currentImagePath = ListViewUtil.selectedImages.get(i).imagePath;
					String currentImagePath = ListViewUtil.selectedImages.get(i).imagePath;
					String picName = currentImagePath.substring(currentImagePath.lastIndexOf("/") + 1);
					// GIF 原图上传，其余图片先压缩保存为临时文件
					if (isGifPath(PostInteractiveActivity.this.currentImagePath)) {
						tempFile = new File(PostInteractiveActivity.this.currentImagePath);
					} else {
						// Images other than GIFs are scaled by loadScaledBitmap, then written by
						// saveToTemp under their original file name.
						tempFile = BitmapUtils.saveToTemp(picName, BitmapUtils.loadScaledBitmap(currentImagePath
						));
					}

					imagePaths.add(tempFile.getAbsolutePath());
					files.put(tempFile.getName(), tempFile);

				}
				try {
					// The upload blocks this pool thread until the server answers.
					String response = HttpUploadUtil.upload(AppConstants.apiHost + AppConstants.activityReplyPath, maps, files);
					JSONObject object = new JSONObject(response);
					// Server error 0 maps to code 4, 3 maps to code 3, 4 maps to code 5 with
					// "msg", and anything else maps to code 2. If an exception occurs, code 2
					// is sent as well.
					int error = object.getInt("error");
					if (0 == error) {
						uploadDialog.dismiss();
						handler.sendEmptyMessage(4);
					} else if (3 == error) {
						uploadDialog.dismiss();
						handler.sendEmptyMessage(3);
					} else if (4 == error) {
						errorMessage = object.getString("msg");
						uploadDialog.dismiss();
						handler.sendEmptyMessage(5);
					} else {
						uploadDialog.dismiss();
						handler.sendEmptyMessage(2);
					}
					// Runs only when the response parsed; after an exception the selection is
					// kept.
					ListViewUtil.selectedImages.clear();
				} catch (Exception e) {
					e.printStackTrace();
					uploadDialog.dismiss();
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	public void loadShareInfo(String postId) {
		Map<String, Object> params = new HashMap<>();
		params.put("activity_id", postId);
		// Runs asynchronously. On error 0, each of title, icon, content and murl replaces its
		// field only when non-empty. A missing key throws JSONException, which is caught, so
		// fields read before it stay set. For example, with no "content" key, title and icon are
		// kept but content and murl stay null.
		HttpUtils.post(AppConstants.activitySharePath, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int error = object.getInt("error");
					if (0 == error) {
						String data = object.getString("data");
						JSONObject jsonObject = new JSONObject(data);
						if(ValidationUtils.isNotEmptyValue(jsonObject.getString("title"))){
							shareTitle = jsonObject.getString("title");
						}

						if (ValidationUtils.isNotEmptyValue(jsonObject.getString("icon"))){
							shareIcon = jsonObject.getString("icon");
						}
						if (ValidationUtils.isNotEmptyValue(jsonObject.getString("content"))){
							shareContent = jsonObject.getString("content");
						}
						if (ValidationUtils.isNotEmptyValue(jsonObject.getString("murl"))){
							shareUrl = jsonObject.getString("murl");
						}
					}
				} catch (JSONException e) {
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
	private void reportShareReward(){
		Map<String,Object> params = new HashMap<>();
		// The id sent is this page's postId, with the user's stored uid.
		params.put("catid","9");
		params.put("id",postId);
		params.put("userid", PrefsUtils.getString("uid"));
		HttpUtils.post(AppConstants.discoverSharePath, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					// error is read as a string, so both a numeric 0 and the text "0" match. An
					// amount such as "5" adds "+5" to the toast; an empty amount or "0" gives the
					// plain success toast.
					String error = jsonObject.getString("error");
					if("0".equals(error)){
						String amount = jsonObject.getString("amount");
						if(ValidationUtils.isNotEmptyValue(amount)&&!"0".equals(amount)){
							ToastUtils.showToast(PostInteractiveActivity.this,"分享成功，金币+"+amount);
						}else{
							ToastUtils.showToast(PostInteractiveActivity.this,"分享成功");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	private boolean isGifPath(String imgPath){
		// Compares the text after the last dot with "gif" in all-lower or all-upper case only, so
		// "a.Gif" counts as not a GIF and is compressed.
		String curImgFormat = imgPath.substring(imgPath.lastIndexOf(".") + 1);
		if ("gif".equals(curImgFormat)||"GIF".equals(curImgFormat)) {
			return true;
		}
		return false;

	}
	/**
	 * 已选图片的网格适配器，最后一格为添加按钮
	 */
	public class ImageGridAdapter extends BaseAdapter {

		private int selectedPosition = -1;// 选中的位置
		private boolean checkable;

		public boolean isCheckable() {
			return checkable;
		}
		public void setCheckable(boolean checkable) {
			this.checkable = checkable;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}
		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		public void refresh() {
			refreshGrid();
		}

		public int getCount() {
			// One cell per image plus an add cell, capped at four. Two images give three cells;
			// four images give four cells and no add cell.
			if (ListViewUtil.selectedImages.size() == 4) {
				return 4;
			}
			return ListViewUtil.selectedImages.size() + 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			GridViewHolder holder;
			if (view == null) {
				holder = new GridViewHolder();
				view =	LayoutInflater.from(getApplicationContext()).inflate(R.layout.emoji_grid_item, parent, false);
				holder.imageView = (ImageView) view.findViewById(R.id.emoji_img_itemContentIv);
				holder.deleteView = (ImageView) view.findViewById(R.id.emoji_img_itemDeleteIv);
				view.setTag(holder);
			}else {
				holder = (GridViewHolder) view.getTag();
			}

			// The cell right after the last image is the add button.
			if (position == ListViewUtil.selectedImages.size()) {
				holder.imageView.setImageResource(R.drawable.emoji_plus);
				holder.deleteView.setVisibility(View.GONE);
				if (position == 4) {
					holder.imageView.setVisibility(View.GONE);
				}
			} else {
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.imageView.setImageBitmap(ListViewUtil.selectedImages.get(position).getBitmap());
			}
			// The delete listener captures this cell's position, removes that entry from the
			// static list and redraws. It is also set on the add cell, whose delete icon is
			// hidden.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ListViewUtil.selectedImages.remove(position);
					notifyDataSetChanged();
				}
			});
			return view;
		}
	}
	/**
	 * Posts message 1 from a new thread, so the grid redraws on the main thread.
	 */
	public void refreshGrid(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(uploadIndex == ListViewUtil.selectedImages.size()) {
					handler.sendEmptyMessage(1);
				}else{
					uploadIndex = uploadIndex + 1;
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private void setupGrid() {
		gridAdapter = new ImageGridAdapter();
		gridAdapter.refresh();
		// gridAdapter is assigned before refresh, so message 1 finds it set when the handler runs.
		emojiLayout.getGridView().setAdapter(gridAdapter);
		emojiLayout.getGridView().setOnItemClickListener(gridClickListener);
	}

	private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The add cell opens the album picker. An image cell opens the previewer at its own
			// index over the path list that getImagePaths rebuilds.
			if (position == ListViewUtil.selectedImages.size()) {
				startActivityForResult(new Intent(PostInteractiveActivity.this, AlbumActivity.class), 0);
			} else {
				// Clearing before the call stops getImagePaths from appending onto paths left by
				// earlier calls or by submitReply; clearing after empties the list again.
				imagePaths.clear();
				ListViewUtil.previewImages(PostInteractiveActivity.this, position, getImagePaths());
				imagePaths.clear();
			}
		}
	};

	class GridViewHolder {
		ImageView imageView;
		ImageView deleteView;
	}
	@Override
	protected void onRestart() {

		// gridAdapter stays null until the photo panel is first opened.
		if (gridAdapter != null) {
			gridAdapter.refresh();
		}
		super.onRestart();
	}
	public ArrayList<String> getImagePaths() {
		// Appends rather than replaces, so callers clear imagePaths first to get one entry per
		// selected image.
		for (int i = 0; i < ListViewUtil.selectedImages.size(); i++) {
			imagePaths.add(ListViewUtil.selectedImages.get(i).imagePath);
		}
		return imagePaths;
	}
}
