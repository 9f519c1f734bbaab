/*
 * Lets the user rate an app, write a comment of at least 10 characters and attach images, then
 * posts all of it as a multipart upload to an endpoint chosen from the hub_id extra. The selected
 * images live in the static ListViewUtil.selectedImages list, which the grid adapter reads and
 * which is cleared on back, on the title-bar back, on success and in onDestroy, so the next
 * instance starts empty. The upload runs on the VqsApp thread pool and reports back only through
 * messageHandler, whose small integer codes pick the toast or grid refresh that runs on the main
 * thread. An emoji pager in a PopupWindow is placed from KeyboardStateWatcher callbacks, and
 * keyboardShowing and emojiPanelRequested decide whether a tap first hides the keyboard or shows
 * the panel at once. A separate request fetches a customer-service QQ number that enables the chat
 * shortcut.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.emoji.CirclePageIndicator;
import com.norrifen.modifysbapp.emoji.EmojiInputFilter;
import com.norrifen.modifysbapp.emoji.EmojiItem;
import com.norrifen.modifysbapp.emoji.EmojiViewPagerAdapter;
import com.norrifen.modifysbapp.emoji.EmojiViewPagerAdapter.EmojiSelectListener;
import com.norrifen.modifysbapp.emoji.KeyboardStateWatcher;
import com.norrifen.modifysbapp.emoji.KeyboardStateWatcher.KeyboardStateListener;
import com.norrifen.modifysbapp.imgscann.AlbumActivity;
import com.norrifen.modifysbapp.util.BitmapUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.FileUtils;
import com.norrifen.modifysbapp.util.HandlerUtils;
import com.norrifen.modifysbapp.util.HttpUploadUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ScreenUtil;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 这个类是发布评论的类。
 */
@SuppressLint("NewApi")
public class CommentActivity extends BaseActivity implements OnClickListener ,  EmojiSelectListener, KeyboardStateListener{

	private RelativeLayout titleBackLayout, kefuLayout;// 后退
	private TextView submitTv, titleTv, kefuNumTv;// 发布
	private String gameId, kefuQq;
	private EditText contentEt;// 要评论的内容
	public GridView imageGrid;
	private ImageView toAppIv, titleSendIv;
	private RatingBar scoreBar;
	private TextView commentNumTv;
	private String hubId;
	/**
	 * Kept as a whole number by the rating listener, and read again from the bar at submit time.
	 */
	private int score;// 评分
	private String uid;// 用户Id
	private ImageGridAdapter imageAdapter;
	private String placeholder = "";
	/**
	 * Reused buffer: getImagePaths appends the selected paths for a preview and the grid click
	 * clears it afterwards, while submitComment appends the temp-file paths it uploads.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private boolean loaded = true;
	/**
	 * Static, so the count survives across instances. refreshImageGrid raises it by one per call
	 * until it equals the number of selected images.
	 */
	public static int uploadProgress = 0;// 表示当前的进度为0
	//is card or comt
	private String apiUrl;
	/**
	 * Time of the last submit attempt that passed the one-minute check; taps within 2500 ms of it
	 * are ignored.
	 */
	private long lastSubmitTime;
	private RelativeLayout emojiRootLayout;
	private LinearLayout keyboardLayout;

	private LinearLayout emojiLayout;
	private ImageView emojiToggleIv;
	private ImageView emojiButtonIv;
	private EditText inputEt;
	private Button sendBtn;
	private ViewPager emojiViewPager;
	private CirclePageIndicator emojiIndicator;

	private EmojiViewPagerAdapter emojiAdapter;

	private KeyboardStateWatcher keyboardHelper;// 键盘状态监听器
	
	/**
	 * Set only by onKeyboardShown and onKeyboardHidden, so it follows what the watcher last
	 * reported.
	 */
	private boolean keyboardShowing;// 键盘是否显示
	/**
	 * Set when the emoji panel is wanted while the keyboard is still up; onKeyboardHidden reads it
	 * to open the panel after the keyboard closes, and showEmojiPanel clears it.
	 */
	private boolean emojiPanelRequested;// 是否要求显示表情面板
	private int emojiPanelHeight;// 表情面板高度
	/**
	 * Holds the height minus the status bar only for the comparison in onKeyboardShown, and the
	 * raw reported height after that.
	 */
	private int keyboardHeight;// 键盘高度
	private ImageView titleRightIv;
	private TextView titleRightTv;
	private TextView commentHintTv;
	private ImageView pointIv;
	private ImageView commentIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_comment);
		// The launching Intent must carry extras, because getExtras() returns null otherwise and
		// this read, unlike the hub_id read below, sits outside the try.
		gameId = getIntent().getExtras().getString("gameId");
		try {
			hubId = getIntent().getExtras().getString("hub_id");
			// "0" selects cardPostPath and "999", "998", "15", "997" or "996" select
			// commentHPostPath; any other or missing value leaves apiUrl null.
			if (ValidationUtils.isNotEmptyValue(hubId)) {
				if ("0".equals(hubId)) {
					apiUrl = AppConstants.cardPostPath;
				} else if ("999".equals(hubId)|| "998".equals(hubId) ||
						"15".equals(hubId) || "997".equals(hubId) || "996".equals(hubId)) {
					apiUrl = AppConstants.commentHPostPath;
					}
			}
		} catch (Exception e) {

		}

		// initViews must run first, since loadData sets the adapter on imageGrid and
		// initEmojiPanel hands contentEt to the emoji callbacks.
		initViews();
		loadData();
		initEmojiPanel();// 加载表情面板
		uid = PrefsUtils.getString("uid");
		loadServiceQq();
	}
	  @Override
	    protected void onRestart() {
	       // Images come back from the album screen through the shared selection list, not through
	       // onActivityResult (which is empty), so the grid is refreshed here whenever the
	       // activity returns to the foreground.
	       imageAdapter.reloadImages();
	        super.onRestart();
	    }
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Clears the static selection so a later instance doesn't show this screen's images.
		ListViewUtil.selectedImages.clear();
		// A PopupWindow still showing when the activity is destroyed leaks its window, so it is
		// dismissed before super.onDestroy.
		if (emojiPopup != null) {
			emojiPopup.dismiss();
		}
		super.onDestroy();
	}
	@Override
	public void initViews() {
		titleBackLayout = (RelativeLayout) findViewById(R.id.title_layout_back);//
		titleTv = (TextView) findViewById(R.id.title_layout_backtv);
		submitTv = (TextView) findViewById(R.id.public_submit_tv);
		toAppIv = (ImageView) findViewById(R.id.public_toappIv);
		contentEt = (EditText) findViewById(R.id.public_contentEt);
		imageGrid = (GridView) findViewById(R.id.public_img_gridview);
		pointIv = (ImageView) findViewById(R.id.public_pointIv);
		commentNumTv = (TextView) findViewById(R.id.public_comment_numtext);
		scoreBar = (RatingBar) findViewById(R.id.public_score_ratingbar);
		scoreBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Fractions round up, so 2.5 becomes 3. Setting the rating again fires this
				// listener once more, but the value is then a whole number and stays the same, so
				// the calls stop.
				if (rating > 0) {
					ratingBar.setRating((float) Math.ceil(rating));
					score = (int) ratingBar.getRating();
					ViewUtil.setTextIfChanged(commentNumTv, "为此应用点评了" + score + "分");
				} else {
					// A rating cleared to 0 is raised to 1, so once the user has touched the bar,
					// score is never below 1.
					ratingBar.setRating((float) Math.ceil(1));
					score = (int) ratingBar.getRating();
					ViewUtil.setTextIfChanged(commentNumTv, "为此应用点评了" + score + "分");
				}

			}
		});

		titleBackLayout.setOnClickListener(this);
		titleTv.setOnClickListener(this);
		submitTv.setOnClickListener(this);
		toAppIv.setOnClickListener(this);
		imageGrid.setOnItemClickListener(gridItemClickListener);
		titleTv.setText("发布评论");
		// The emoji filter runs first, then the text is capped at 1008 characters.
		contentEt.setFilters(new InputFilter[] { new EmojiInputFilter(), new LengthFilter(1008) });
		titleSendIv = (ImageView) findViewById(R.id.title_layout_send_comment_iv);// 发送评论的图片
		titleSendIv.setOnClickListener(this);
		kefuLayout = (RelativeLayout) findViewById(R.id.comment_kefu);
		kefuLayout.setOnClickListener(this);
		kefuNumTv = (TextView) findViewById(R.id.kefu_num_tv);
	}

	/** 初始化表情面板 和加载表情数据 */

	private void initEmojiPanel() {
		emojiView = LayoutInflater.from(this).inflate(R.layout.emoji_bottom_public_layout, null);
		emojiPopup = new PopupWindow(emojiView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		emojiToggleIv = (ImageView)emojiView.findViewById(R.id.emoji_content_emojiIv);

		// INPUT_METHOD_NEEDED lets the emoji bar share the screen with the soft keyboard instead
		// of covering its input.
		emojiPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		emojiLayout = (LinearLayout) emojiView.findViewById(R.id.emoji_content_emoji_ly);
		emojiViewPager = (ViewPager) emojiView.findViewById(R.id.emoji_content_viewpager);
		emojiIndicator = (CirclePageIndicator) emojiView.findViewById(R.id.emoji_content_indicator);
		keyboardHelper = new KeyboardStateWatcher(getWindow().getDecorView());// 监听键盘弹出和收起
		keyboardHelper.addListener(this);

		// Must run after emojiViewPager is found, because it sets the pager's layout params.
		// emojiAdapter is still null on this first call, so the column update inside is skipped.
		final int emojiWidth = calcEmojiWidth(this);
		loadEmojis();// 加载表情
		emojiAdapter = new EmojiViewPagerAdapter(this, emojiPages, emojiWidth, this);// 这个是表情适配器
		emojiViewPager.setAdapter(emojiAdapter);

		emojiIndicator.setViewPager(emojiViewPager);
		emojiToggleIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A hidden emoji layout means the user wants emoji. emojiPanelRequested is set
				// before toggleEmojiMode so that, if the keyboard is up, onKeyboardHidden opens
				// the panel after the keyboard closes.
				if (emojiLayout.getVisibility() == View.GONE) {
					emojiPanelRequested = true;
					// showAtLocation does nothing while the popup is already showing, so it is
					// dismissed first so that the new position takes effect.
					if (emojiPopup.isShowing()) {
						emojiPopup.dismiss();
					}
					emojiPopup.showAtLocation(emojiView, Gravity.BOTTOM, 0, emojiWidth);
					toggleEmojiMode();
				} else {
					// The two keyboardHeight terms cancel, so the y offset is minus the status-bar
					// height. onEmojiBarClick then brings the keyboard back or hides the panel.
					emojiPopup.showAtLocation(emojiView, 0, 0, keyboardHeight - keyboardHeight - ListViewUtil.getStatusBarHeight(CommentActivity.this));
					onEmojiBarClick();
				}
			}
		});

	}



	@Override
	public void loadData() {

		imageAdapter = new ImageGridAdapter();// 图片网格的适配器
		// reloadImages only starts a background thread; the notifyDataSetChanged it triggers
		// arrives later through messageHandler, after setAdapter below has run.
		imageAdapter.reloadImages();
		imageGrid.setAdapter(imageAdapter);
	}

	@Override
	public void onBackPressed() {
		ListViewUtil.selectedImages.clear();
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_back:
			ListViewUtil.selectedImages.clear();
			ListViewUtil.hideSoftInput(contentEt);
			finish();
			break;
		case R.id.public_submit_tv:
			// Two throttles: a local 2.5 s gap between attempts, and a one-minute gap since the
			// last successful post, stored under "commentTime" in prefs so it holds across
			// instances. A success at time t blocks submits until t plus 60 s.
			if (System.currentTimeMillis()-lastSubmitTime >2500) {

				if(System.currentTimeMillis()-PrefsUtils.getLong("commentTime")<=1000*60){
					ToastUtils.showToast(CommentActivity.this, "评论过于频繁，请稍后再试");
				}else{
					String content = contentEt.getText().toString().trim();// 点评的内容
					// Read from the bar again, so a bar still at 0 gives the "please rate" toast
					// instead of a request.
					score = (int) scoreBar.getRating();
					if (isValidContent(content)) {// 这个是验证的问题
						if (score > 0) {
							submitComment();// 如果有图片的话，就出来上传了
						} else {
							ToastUtils.showToast(this, "请给应用评分");
						}

					}
					// Updated after any attempt that passed the one-minute check, including one
					// that failed validation, so the 2.5 s gap still applies.
					lastSubmitTime =System.currentTimeMillis();
				}

			}

			break;
		case R.id.comment_kefu:
			try {
				// kefuQq is set only after loadServiceQq succeeds. Until then, tapping does nothing.
				if (!ValidationUtils.isEmptyValue(kefuQq)) {
					// The chat URI is opened only when the QQ package is installed. An exception
					// from startActivity is caught below and only printed.
					if (PackageUtil.isInstalled("com.tencent.mobileqq", this)) {
						String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + kefuQq;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						ToastUtils.showToast(CommentActivity.this, "要先加妹子好友哦");
					} else {
						ToastUtils.showToast(CommentActivity.this, "QQ未安装,不能找妹子哦");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/** 检查输入的内容是否合法 */
	private boolean isValidContent(String content) {
		// The caller has already trimmed the text. The length check also covers the empty case:
		// "abc" (3 characters) is rejected and any 10-character string passes.
		if ("".equals(content) || content.length() < 10) {
			Toast.makeText(this, "发表的内容不能为空,且字数不少于10字", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	File tempFile;

	private boolean isGifPath(String path) {
		// Takes the text after the last dot. Only exact "gif" or "GIF" match, so "Gif" does not,
		// and a path with no dot compares the whole path.
		String suffix = path.substring(path.lastIndexOf(".") + 1);
		if ("gif".equals(suffix) || "GIF".equals(suffix)) {
			return true;
		}
		return false;
	}

	String tempPath = "";
	String currentImagePath = null;
	String amount;
	String point;//增加点数
	String msg;//信息
	Dialog progressDialog = null;

	private void submitComment() {
		// The dialog is created on the main thread before the worker starts. Each result branch
		// below dismisses it or closes the activity.
		progressDialog = DialogUtils.createUploadDialog(CommentActivity.this);
		VqsApp.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();// 自定义
																			// Map
				params.put("userid", PrefsUtils.getString("uid"));
				params.put("hub_id", hubId);
				params.put("content", contentEt.getText().toString().trim());
				params.put("commentid", gameId);
				params.put("score", score + "");
				params.put("version", AppConstants.appVersion);
				params.put("qudao", AppConstants.channelId);
				params.put("crc", PrefsUtils.getString("crc"));
				
				Map<String, File> fileParams = new HashMap<String, File>();// 自定义图片文件
																			// Map
				for (int i = 0; i < ListViewUtil.selectedImages.size(); i++) {
					currentImagePath = ListViewUtil.selectedImages.get(i).imagePath;// 取出图片
					String imagePath = ListViewUtil.selectedImages.get(i).imagePath;
					String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
					if (isGifPath(currentImagePath)) {
						tempFile = new File(currentImagePath);
					} else {
						Bitmap bm = BitmapUtils.loadScaledBitmap(imagePath);
						tempFile = BitmapUtils.saveToTemp(fileName, bm);// 保存到缓存路径
					}
					imagePaths.add(tempFile.getAbsolutePath());
					fileParams.put(tempFile.getName(), tempFile);// 自定义图片
				}
				try {
					LogUtil.log("comment", "userid"+hubId+" gameid:"+gameId);
					String url = AppConstants.apiHost+apiUrl;
					// A blocking call, which is why the whole method body runs on the pool thread.
					String responseString = HttpUploadUtil.upload(url, params, fileParams);
					if (ValidationUtils.isNotEmptyValue(responseString)) {
						JSONObject object = new JSONObject(responseString);
						// A response without "error" makes getInt throw, which lands in the catch
						// below and gives message code 4.
						int error = object.getInt("error");
						//增加点数
						if(!object.isNull("point")&&!object.isNull("amount")){
							point = object.getString("point");
							amount = object.getString("amount");
						}
						if(!object.isNull("msg")){
							msg = object.getString("msg");
						}
						// The server error code picks the handler code: 0 gives 8 or 2, 2 gives 3,
						// 3 gives 6, 4 gives 7, 9 gives 9 with the server text, and anything else
						// gives 4. After 2 and 3 the activity closes; after 4, 9 and others it
						// stays open for another try.
						if (error == 0) {
							PrefsUtils.putLong("commentTime", System.currentTimeMillis());
							// Both "0" means no coin reward (code 8); otherwise code 2 carries
							// amount for the "daily first comment coins +" toast.
							if("0".equals(amount)&&"0".equals(point)){
								//没有金币  0 0
								messageHandler.sendEmptyMessage(8);
							}else{
								// 有金币
								HandlerUtils.sendMessage(messageHandler, 2, amount);
							}
							// tempFile is set once any image has been processed; the whole temp
							// directory on external storage is then removed.
							if (tempFile != null) {
								FileUtils.deleteRecursive(Environment.getExternalStorageDirectory() + "/temp");
							}
							ListViewUtil.selectedImages.clear();
							Intent intent = new Intent();
							intent.putExtra("comment", "1");
							intent.setAction("pinglun");
							// Broadcast with action "pinglun" and extra comment="1", for any
							// receiver registered for that action.
							sendBroadcast(intent);
							progressDialog.dismiss();
							finish();
						} else if(2==error){
							messageHandler.sendEmptyMessage(3);
							finish();
						}else if( 3==error){
							messageHandler.sendEmptyMessage(6);
							finish();
						}else if(4==error){
							messageHandler.sendEmptyMessage(7);
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}else if(9==error){
							HandlerUtils.sendMessage(messageHandler, 9, msg);
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}else{
							messageHandler.sendEmptyMessage(4);
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					}else{
						// An empty body is treated like a server failure, but the activity also
						// closes.
						messageHandler.sendEmptyMessage(4);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						finish();
					}
					
				} catch (Exception e) {
					// Upload or JSON failures show the busy toast, and the activity stays open so
					// the text is kept.
					e.printStackTrace();
					messageHandler.sendEmptyMessage(4);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		});

	}

	public ArrayList<String> getImagePaths() {
		// Appends to the shared field and returns that same list, so the caller must clear it
		// after use or the next call repeats entries.
		for (int i = 0; i < ListViewUtil.selectedImages.size(); i++) {
			imagePaths.add(ListViewUtil.selectedImages.get(i).imagePath);
		}
		return imagePaths;
	}

	public class ImageGridAdapter extends BaseAdapter {
		private boolean selectMode;
		private int selectedPos = -1;

		public boolean isSelectMode() {
			return selectMode;
		}

		public void setSelectMode(boolean selectMode) {
			this.selectMode = selectMode;
		}

		public int getSelectedPos() {
			return selectedPos;
		}

		public void setSelectedPos(int selectedPos) {
			this.selectedPos = selectedPos;
		}

		public void reloadImages() {
			refreshImageGrid();
		}

		@Override
		public int getCount() {
			// One cell per selected image plus an add tile, so 2 images give 3 cells. At exactly 4
			// images the add tile is dropped and the count is 4.
			return ListViewUtil.selectedImages.size() != 4 ? ListViewUtil.selectedImages.size() + 1 : 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup group) {
			ItemHolder holder;

			if (view == null) {
				holder = new ItemHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.public_img_item, group, false);
				holder.contentIv = (ImageView) view.findViewById(R.id.public_img_itemContentIv);
				holder.deleteIv = (ImageView) view.findViewById(R.id.public_img_itemDeleteIv);
				view.setTag(holder);

			} else {
				holder = (ItemHolder) view.getTag();
			}

			// The cell just past the last image is the add tile, so its delete badge is hidden.
			if (position == ListViewUtil.selectedImages.size()) {
				holder.contentIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.emoji_plus));// 图片加号
				holder.deleteIv.setVisibility(View.GONE);
				if (position == 4) {
					holder.contentIv.setVisibility(View.GONE);
				}
			} else {
				holder.deleteIv.setVisibility(View.VISIBLE);
				holder.contentIv.setImageBitmap(ListViewUtil.selectedImages.get(position).getBitmap());// 取出图片位图
			}

			// Each bind makes a new listener that captures this cell's position. Removing an item
			// shifts later ones down, and notifyDataSetChanged rebinds cells so their listeners
			// get the new positions.
			holder.deleteIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					ListViewUtil.selectedImages.remove(position);// 删除该位置的图片
					notifyDataSetChanged();// 刷新
				}
			});

			return view;
		}
	}

	/**
	 * Caches a cell's two ImageViews in its tag so recycled views skip findViewById.
	 */
	class ItemHolder {
		ImageView contentIv;
		ImageView deleteIv;
	}

	public interface PathCallback {
		void onPathPicked(String path);
	}

	private OnItemClickListener gridItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The add tile opens the album with request code 0; any other cell previews the
			// selection starting at that index, and the path buffer is cleared after preview so it
			// doesn't build up.
			if (position == ListViewUtil.selectedImages.size()) {
				// 跳转到图片选择页面
				startActivityForResult(new Intent(CommentActivity.this, AlbumActivity.class), 0);// AlbumActivity：相册;
			} else {
				ListViewUtil.previewImages(CommentActivity.this, position, getImagePaths());
				imagePaths.clear();

			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * worker threads post codes to it instead of touching views.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				imageAdapter.notifyDataSetChanged();
				break;
			case 2:
				if (ValidationUtils.isEmptyValue((String) msg.obj)) {
					ToastUtils.showToast(CommentActivity.this, "评论成功");
				} else {
					ToastUtils.showToast(CommentActivity.this, "每日首次评论 金币+" + msg.obj);
				}
				break;
			case 3:
				Toast.makeText(CommentActivity.this, CommentActivity.this.getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(CommentActivity.this, "系统繁忙，请稍候再试！", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				ToastUtils.showToast(CommentActivity.this, CommentActivity.this.getResources().getString(R.string.lock_user_msg));
				break;
			case 7:
				ToastUtils.showToast(CommentActivity.this, CommentActivity.this.getResources().getString(R.string.activity_msg));
				break;
			case 8:
				ToastUtils.showToast(CommentActivity.this, CommentActivity.this.getResources().getString(R.string.activity_comment_ok));
				break;
			case 9:
				 ToastUtils.showToast(CommentActivity.this, (String) msg.obj);
				 break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};



	/**
	 * 刷新
	 */
	public void refreshImageGrid() {
		// Either branch posts code 1, so the grid refreshes on the main thread whether or not the
		// counter moved.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (uploadProgress == ListViewUtil.selectedImages.size()) {
					messageHandler.sendEmptyMessage(1);
				} else {
					uploadProgress++;// 上传的进度
					messageHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private List<EmojiItem> emojiList = new ArrayList<EmojiItem>();
	/**
	 * Each page holds 23 emoji slots plus a delete key, so every inner list has 24 items.
	 */
	public List<List<EmojiItem>> emojiPages = new ArrayList<List<EmojiItem>>();

	private int emojiPerPage = 23;

	private void loadEmojis() {
		try {
			// emojiResIds and emojiNames are parallel arrays read by the same index, and zero ids
			// are skipped. An exception here is caught, leaving emojiPages empty or partly filled.
			int length = ListViewUtil.emojiResIds.length;
			for (int i = 0; i < length; i++) {
				int resId = ListViewUtil.emojiResIds[i];
				if (resId != 0) {
					EmojiItem emoji = new EmojiItem();
					emoji.setResId(resId);
					emoji.setName(ListViewUtil.emojiNames[i]);
					emojiList.add(emoji);
				}
			}
			// The count is the quotient rounded up. For example, 45 emojis give 2 pages, and 46
			// give 2 pages.
			int pageCount = (emojiList.size() + emojiPerPage - 1) / emojiPerPage;
			for (int i = 0; i < pageCount; i++) {
				emojiPages.add(buildEmojiPage(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<EmojiItem> buildEmojiPage(int page) {
		// Takes the slice from start up to end, capped at the list size. With 30 emojis, page 1 is
		// start 23 with end cut from 46 to 30, giving 7 real items and 16 blank ones, and then the
		// delete key.
		int start = page * emojiPerPage;
		int end = start + emojiPerPage;
		if (end > emojiList.size()) {
			end = emojiList.size();
		}
		List<EmojiItem> list = new ArrayList<EmojiItem>();
		list.addAll(emojiList.subList(start, end));

		if (list.size() < emojiPerPage) {
			for (int i = list.size(); i < emojiPerPage; i++) {
				// Padding items have no name set, so onEmojiSelected ignores taps on them.
				list.add(new EmojiItem());
			}
		}
		// After the padding the page always has exactly 23 items, so the delete key is always
		// added as the 24th.
		if (list.size() == emojiPerPage) {
			EmojiItem item = new EmojiItem();
			item.setResId(R.drawable.emoji_delete_icon);
			list.add(item);
		}
		return list;
	}

	/*-------------------------------*/
	private void onEmojiBarClick() {
		// Keyboard hidden means the panel is up, so a tap switches back to typing; otherwise only
		// the emoji panel and popup are hidden.
		if (!keyboardShowing) {
			showKeyboard();
		} else {

			hideEmojiPanel();
		}
	}

	private void showEmojiPanel() {
		// Cleared so that a later keyboard hide doesn't reopen the panel a second time.
		emojiPanelRequested = false;

		emojiLayout.setVisibility(View.VISIBLE);// 显示表情布局
		emojiToggleIv.setImageResource(R.drawable.emoji_kb_icon);
	}

	private void toggleEmojiMode() {
		// If the keyboard is up this only hides it, and the panel then opens in onKeyboardHidden
		// because emojiPanelRequested was set earlier.
		if (keyboardShowing) {
			hideKeyboard();
		} else {
			showEmojiPanel();
		}
	}

	private void hideKeyboard() {
		ListViewUtil.hideSoftInput(contentEt);
	}

	public void showKeyboard() {
		// Focus is taken first so the soft input opens for contentEt.
		contentEt.requestFocus();

		emojiLayout.setVisibility(View.GONE);
		emojiToggleIv.setImageResource(R.drawable.emoji_face_icon);// 表情的图片
		ListViewUtil.showSoftInput(contentEt);
	}

	private void hideEmojiPanel() {
		if (emojiPopup.isShowing()) {
			emojiPopup.dismiss();
		}
		if (emojiLayout.getVisibility() == View.VISIBLE) {
			emojiLayout.setVisibility(View.GONE);
			emojiToggleIv.setImageResource(R.drawable.emoji_face_icon);
		}
	}


	private int calcEmojiWidth(Context context) {// 表情高度
		// The reset means the check below always passes, so the panel is always 180 dp tall.
		emojiPanelHeight = 0;
		if (0 == emojiPanelHeight) {
			emojiPanelHeight = ScreenUtil.dip2px(context, 180f);// 计算
		}
		int pagerHeight = emojiPanelHeight - ScreenUtil.dip2px(context, 20f);// 表情的调整高度
		// Five rows fill the pager: at a density where 180 dp is 360 px and 20 dp is 40 px, the
		// pager is 320 px and each cell 64 px.
		int emojiWidth = pagerHeight / 5;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, pagerHeight);
		emojiViewPager.setLayoutParams(params);
		if (emojiAdapter != null) {
			emojiAdapter.setColumns(emojiWidth);
		}

		return emojiWidth;
	}

	@Override
	public void onEmojiSelected(EmojiItem emojiItem) {
		// Blank padding items are skipped, so only named emoji are inserted into the text.
		if (emojiItem.getName()!=null) {
			ListViewUtil.insertEmoji(this, contentEt, emojiItem);// 将表情编辑到输入框
		}
	}

	@Override
	public void onDeleteClick() {
		ListViewUtil.deleteEmoji(contentEt);
	}

	@Override
	public void onKeyboardShown(int height) {
		// Subtracting the status bar makes the value comparable to the panel height. A mismatch
		// reruns the layout, and calcEmojiWidth sets emojiPanelHeight back to 180 dp.
		keyboardHeight = height - ListViewUtil.getStatusBarHeight(this);
		if (emojiPanelHeight != keyboardHeight) {// 高度不一致;
			calcEmojiWidth(this);// 重新计算高度

		}

		keyboardHeight = height;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		// Places the popup's top edge just above the keyboard: with a 1920 px screen, an 800 px
		// keyboard and a 60 px status bar, y is 1060.
		int popupY = screenHeight - keyboardHeight - ListViewUtil.getStatusBarHeight(this);

		keyboardShowing = true;
		// Dismisses the popup so the showAtLocation below takes the new position.
		hideEmojiPanel();// 隐藏表情面板
		// 显示获得高度
		emojiPopup.showAtLocation(emojiView, Gravity.NO_GRAVITY, 0, popupY);

	}

	private int getKeyboardHeight() {
		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		// The keyboard height is the gap between the root view's height and the bottom of the
		// visible frame. From API 20 up, the navigation bar is subtracted so it isn't counted as
		// keyboard.
		int keyHeight = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			keyHeight -= getNavigationBarHeight();
		}
		return keyHeight;
	}

	private int getNavigationBarHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int usableHeight = metrics.heightPixels;
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int realHeight = metrics.heightPixels;
		// The navigation bar height is the real display height minus the usable height, or 0 when
		// they match.
		return realHeight > usableHeight ? realHeight - usableHeight : 0;
	}

	@Override
	public void onKeyboardHidden() {
		keyboardShowing = false;

		// Completes the request made while the keyboard was still up; without one, the emoji bar
		// closes along with the keyboard.
		if (emojiPanelRequested) {
			showEmojiPanel();

		} else {
			if (emojiPopup.isShowing()) {
				emojiPopup.dismiss();// 取消弹出表情
			}
		}
	}
	PopupWindow emojiPopup;
	View emojiView;

	public void loadServiceQq() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("version", AppConstants.appVersion);
		BaseCallback<String> callback = new BaseCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {

					JSONObject jsonObject = new JSONObject(result);
					int error = jsonObject.getInt("error");
					// kefuQq is set only when error is 0 and qq is non-empty, which is what
					// enables the shortcut click. Parse errors are printed and network errors are
					// ignored, so the shortcut simply stays inactive.
					if (error == 0) {
						String qq = jsonObject.getString("qq");
						if (!ValidationUtils.isEmptyValue(qq)) {
							ViewUtil.setTextIfChanged(kefuNumTv, qq);
							kefuQq = qq;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable t, boolean isOnCallback) {
			}
		};
		HttpUtil.post(AppConstants.customServicePath, params, callback);
	}

}
