/*
 * Shows one forum post with its replies, one page at a time. onCreate reads the post id and author
 * id from the launching intent. loadReplyPage then posts to the card-details endpoint, replaces
 * post with the parsed object, builds or extends the reply adapter and calls loadData to bind the
 * header view. The editor panel either uploads a new reply with the selected images on a
 * background executor (sendMode 0) or hands a comment on one reply to CommentOperator through
 * replyTarget (sendMode 1). Background and network results come back to the UI through numbered
 * messages on messageHandler. The image selection lives in the static ListViewUtil.selectedImages,
 * which this screen shares with the album screen and the photo grid, so it is cleared when leaving
 * and after a successful reply.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.PostReplyAdapter;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.emoji.EmojiParser;
import com.norrifen.modifysbapp.emoji.EmojiUtils;
import com.norrifen.modifysbapp.emoji.PostdetailEmojiLayout;
import com.norrifen.modifysbapp.imgscann.AlbumActivity;
import com.norrifen.modifysbapp.model.CommentInfo;
import com.norrifen.modifysbapp.model.ImageInfo;
import com.norrifen.modifysbapp.model.PostBean;
import com.norrifen.modifysbapp.model.ReplyBean;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.BitmapUtils;
import com.norrifen.modifysbapp.util.CommentOperator;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.FileUtils;
import com.norrifen.modifysbapp.util.HttpUploadUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.IconCallback;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CircleTransform;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.PostGridlayout;
import com.norrifen.modifysbapp.view.RoundCornerTransform;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback;

/**
 * 帖子详情、回复列表页面：列表是帖子回复列表，headerView 中显示帖子详情。
 * 编辑控件：点击编辑框唤起表情面板，发送回复或对回复进行评论。
 */
public class PostsDetailActivity extends BaseActivity implements
		View.OnClickListener, PostdetailEmojiLayout.EmojiSendListener, IconCallback,
		LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

	/**
	 * Shown only when the parsed post has a content_url; it holds the preview image and the play
	 * button.
	 */
	FrameLayout playLayout;// 视频区域
	/**
	 * The post itself is a header view of this list, so list positions are offset from adapter
	 * indexes by the header count.
	 */
	private RefreshListview replyList;
	ImageView returnIv;
	private ImageView playerIv, videoPlayIv;// playerIv视频预览图
	TextView titleTv;
	/**
	 * Supplies the editor text, send button and photo panel, and calls back into onSend and
	 * togglePhotoPanel.
	 */
	private PostdetailEmojiLayout emojiLayout;
	/**
	 * Stays null until the photo panel is first opened, because initEmojiGrid creates it;
	 * onRestart checks for null for that reason.
	 */
	private EmojiGridAdapter emojiAdapter;
	ImageView shareIv;// 分享图标
	private LinearLayout commentLayout, praiseLayout, gameLayout;// commentLayout
															// 用户点击去评论的栏目,
															// praiseLayout:
															// 点赞区域,
															// gameLayout:
															// 帖子中显示的游戏信息栏
	PopupWindow morePopup;// 更多操作（举报、收藏、删除）的弹出窗口
	TextView saveTv;// 收藏话题按钮
	private ImageView avatarIv, moreIv, deleteIv, genderIv, levelIv, honorIv;
	// avatarIv: 用户头像, moreIv: 用于显示更多（收藏，举报）,
	// deleteIv: 删除图标,
	// genderIv: 性别图标,
	// levelIv: 用户等级图标, honorIv: 用户荣誉图标
	private TextView nameTv, dateTv, clientTv, contentTv, gameTitleTv, gameDescTv,
			praiseTv, replyCountTv;
	// nameTv: 用户昵称
	private ImageView praiseIv, appIconIv;// praiseIv点赞图标，appIconIv帖子中显示的游戏图标
	private RatingBar scoreBar;// 游戏的评分排星
	private PostGridlayout imageGrid;// 主贴中显示图片九宫格
	private LinearLayout photoBottomLayout;
	private View emptyView;// 回复列表为空时的显示
	private LoadDataErrorLayout errorLayout;
	private Button sendBtn;
	private ScrollView scrollView;
	private ReplyBean selectedReply;
	/*
	 * post 浏览帖子
	 * replies 回复列表
	 * replyAdapter 回复列表适配器
	 * userId 当前用户id
	 * masterId 主贴的发帖人id
	 * postId 主贴帖子id
	 */
	private PostBean post;
	/**
	 * Holds only the page most recently parsed; the adapter keeps the accumulated list.
	 */
	private List<ReplyBean> replies;
	private PostReplyAdapter replyAdapter;
	/**
	 * Overwritten by parseReplies for every reply that has pictures, so after a page it holds the
	 * URLs of the last such reply.
	 */
	private List<String> picUrls;

	/**
	 * userId and crcCode are read once from preferences in onCreate; postId, masterId and
	 * fromSource come from the intent extras, and a push message can replace postId.
	 */
	private String userId, crcCode, masterId, postId, textSize, fromSource;
	private TextView bindCancelTv, bindWeixinTv, bindQqTv, beanTv, topicNameTv,
			shareQqTv, shareQqZoneTv, shareWeixinTv, shareWeixinZoneTv,
			shareBackTv;
	private Dialog loginDialog, deleteDialog, shareDialog;
	private View bindingView, shareDialogView;
	/*
	 * weixinZoneMedia 微信朋友圈，
	 * qzoneMedia qq空间，
	 * weixinMedia 微信
	 */
	SHARE_MEDIA qqMedia = SHARE_MEDIA.QQ, qzoneMedia = SHARE_MEDIA.QZONE,
			weixinMedia = SHARE_MEDIA.WEIXIN,
			weixinZoneMedia = SHARE_MEDIA.WEIXIN_CIRCLE;

	/**
	 * emojiPanelHidden tracks the photo panel and is flipped by each togglePhotoPanel call.
	 */
	private boolean initialFlag = true, emojiPanelHidden = true, loadingFlag, isBindShown,
			isFirstPageFlag, isFirstPage = true;
	/*
	 * page 回复列表翻页数
	 */
	private int page = 1, uploadIndex = 0, sendMode = 0;
	/**
	 * Time of the last accepted send attempt, used by onSend to space sends at least 2500 ms
	 * apart.
	 */
	private long lastSendTime = 0;
	/**
	 * Filled by scrollToReplyTarget with the measured height of the target row.
	 */
	private int itemHeight;
	/**
	 * Filled by scrollToReplyTarget with the distance from the bottom of the target comment to the
	 * bottom of its row.
	 */
	private int scrollOffset;

	private List<ImageInfo> imageBeans;
	/**
	 * Set by onItemAdded; null means the editor is in new-reply mode.
	 */
	private ListViewUtil replyTarget;
	private CommentOperator replyController;

	private String shareImageUrl;

	/**
	 * Scratch list shared by two paths: getSelectedImagePaths fills it for previews, and sendReply
	 * fills it with the uploaded file paths, which message 3 copies into the new reply.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the share SDK so the QQ and WeChat login and share flows can reach
		// authListener and shareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		Log.d("result", "onActivityResult");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posts_detail_main);//帖子回复列表页面布局文件

		replyController = new CommentOperator(this);// 回复管理类
		crcCode = PrefsUtils.getString("crc");//获取用户临时变量保存
		userId = PrefsUtils.getString("uid");//获取用户临时变量保存
		// Views must exist before the first load, because the load callback writes to replyList,
		// errorLayout and the header text views.
		initViews();//初始化回复列表中的内容

		// Page 1 always creates the adapter; only later pages append to it.
		loadReplyPage(1);//加载回复页面 
		// The decor view is hidden once here and again on every visibility change, so bars the
		// system brings back get hidden again.
		if (ListViewUtil.shouldHideSystemUi(this)) {
			messageHandler.post(hideSystemUiRunnable);
			getWindow().getDecorView()
					.setOnSystemUiVisibilityChangeListener(
							new View.OnSystemUiVisibilityChangeListener() {

								@Override
								public void onSystemUiVisibilityChange(
										int visibility) {
									messageHandler
											.post(hideSystemUiRunnable);
								}
							});
		}
	}

	@Override
	public void initViews() {
		returnIv = (ImageView) findViewById(R.id.title_layout_return);//返回上一页 返回键
		shareIv = (ImageView) findViewById(R.id.base_share);//分享图标
		titleTv = (TextView) findViewById(R.id.title_content);//帖子详情标题头

		// Inflated without a parent and added to the list below, so its children are looked up on
		// headerView rather than on the activity.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.posts_detail, null);
		// Added to the list as a header only when the first page has no replies.
		emptyView = LayoutInflater.from(this).inflate(
				R.layout.list_empty_layout, null);
		emojiLayout = (PostdetailEmojiLayout) findViewById(R.id.postdetail_emojilayout);//帖子详情表情界面
		errorLayout = (LoadDataErrorLayout) findViewById(R.id.postdetail_error_layout);//帖子详情网络连接异常页面
		errorLayout.setReLoadBtnListener(this);

		avatarIv = (ImageView) headerView
				.findViewById(R.id.gpost_list_item_userIcon_iv);
		nameTv = (TextView) headerView
				.findViewById(R.id.gpost_list_item_name_tv);
		honorIv = (ImageView) headerView
				.findViewById(R.id.gpost_list_item_edit_iv);
		dateTv = (TextView) headerView.findViewById(R.id.gpost_list_item_date_tv);
		clientTv = (TextView) headerView.findViewById(R.id.gpost_list_item_client_tv);
		contentTv = (TextView) headerView.findViewById(R.id.gyouxi_item_contentTv);
		gameTitleTv = (TextView) headerView
				.findViewById(R.id.gyouxi_item_appnameTv);
		gameDescTv = (TextView) headerView
				.findViewById(R.id.gyouxi_item_appdescribleTv);
		praiseTv = (TextView) headerView.findViewById(R.id.gyouxi_item_praiseTv);
		praiseIv = (ImageView) headerView.findViewById(R.id.gpost_list_item_praise_iv);
		replyCountTv = (TextView) headerView
				.findViewById(R.id.gyouxi_item_disscussTv);
		playLayout = (FrameLayout) headerView
				.findViewById(R.id.activity_play);
		playerIv = (ImageView) headerView.findViewById(R.id.detail_player);
		videoPlayIv = (ImageView) headerView.findViewById(R.id.activity_plays);
		appIconIv = (ImageView) headerView.findViewById(R.id.gyouxi_item_appiconIv);//游戏图标
		scoreBar = (RatingBar) headerView
				.findViewById(R.id.gpost_list_item_score_Rab);//评分（星星）
		imageGrid = (PostGridlayout) headerView.findViewById(R.id.gmygridlayout);//九宫格图片
		replyList = (RefreshListview) findViewById(R.id.posts_detail_listview);
		gameLayout = (LinearLayout) headerView
				.findViewById(R.id.gyouxi_item_applayout);//游戏相关布局
		beanTv = (TextView) headerView.findViewById(R.id.gyouxi_item_beanTV);
		topicNameTv = (TextView) headerView
				.findViewById(R.id.gyouxi_item_topicnameTv);
		commentLayout = (LinearLayout) headerView
				.findViewById(R.id.gyouxi_item_layout);
		commentLayout.setOnClickListener(this);
		moreIv = (ImageView) headerView.findViewById(R.id.gpost_list_item_more_iv);//更多的点击按钮
		deleteIv = (ImageView) headerView
				.findViewById(R.id.gpost_list_item_delete_iv);//删除图标
		// This PostBean only fills in until the first successful load, when parsePostDetail
		// replaces post with a new object.
		post = (PostBean) getIntent().getExtras().get("postinfo");
		genderIv = (ImageView) headerView
				.findViewById(R.id.gpost_list_item_gender_iv);//性别图标
		levelIv = (ImageView) headerView
				.findViewById(R.id.gpost_list_level_iv);//等级小图标
		praiseLayout = (LinearLayout) headerView
				.findViewById(R.id.gpost_list_item_praise_layout);//点赞区域
		if (getIntent().getExtras() != null) {
			postId = getIntent().getExtras().getString("postid");
			masterId = getIntent().getExtras().getString("master");
			fromSource = getIntent().getExtras().getString("from");
		}

		// A push message's content, when present, takes priority over the postid extra as the post
		// to load.
		MiPushMessage msg = (MiPushMessage) getIntent().getSerializableExtra(
				"key_message");
		if (ValidationUtils.isNotEmptyValue(msg)) {
			postId = msg.getContent();
		}
		gameLayout.setOnClickListener(this);
		avatarIv.setOnClickListener(this);
		deleteIv.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		moreIv.setOnClickListener(this);
		videoPlayIv.setOnClickListener(this);
		returnIv.setOnClickListener(this);
		shareIv.setOnClickListener(this);

		emojiLayout.setSendDataListener(this);

		// The four share buttons and the back button in this view are handled by the share cases
		// of onClick.
		shareDialogView = ViewUtil.inflateLayout(this,
				R.layout.share_dialog);
		shareQqTv = (TextView) shareDialogView
				.findViewById(R.id.share_to_qq);
		shareQqZoneTv = (TextView) shareDialogView
				.findViewById(R.id.share_to_qq_zone);
		shareWeixinTv = (TextView) shareDialogView
				.findViewById(R.id.share_to_weixin);
		shareWeixinZoneTv = (TextView) shareDialogView
				.findViewById(R.id.share_to_weixin_zone);
		shareBackTv = (TextView) shareDialogView
				.findViewById(R.id.tv_back_share);
		shareQqTv.setOnClickListener(this);
		shareQqZoneTv.setOnClickListener(this);
		shareWeixinTv.setOnClickListener(this);
		shareWeixinZoneTv.setOnClickListener(this);
		shareBackTv.setOnClickListener(this);

		// Only load-more is enabled, so onRefresh is never expected to do work.
		replyList.setPullRefreshEnable(false);
		replyList.setPullLoadEnable(true);
		replyList.setAutoLoadEnable(true);
		replyList.setListViewListener(this);
		replyList.setOnItemClickListener(replyItemClickListener);
		// The header is selectable, so item clicks on it reach replyItemClickListener, which
		// ignores items without a ReplyBean.
		replyList.addHeaderView(headerView, null, true);
		
		View phone = LayoutInflater.from(this).inflate(R.layout.upload_dialogshare, null);
		new Dialog(this, R.style.recommend_isntall_style).setContentView(phone);
		
		// Holds the QQ and WeChat login buttons, whose clicks start OAuth, and a cancel button
		// that dismisses loginDialog.
		bindingView = ViewUtil.inflateLayout(this,
				R.layout.binding_dialog);
		bindCancelTv = (TextView) ViewUtil.findChildView(bindingView,
				R.id.binding_cancel_tv);
		bindCancelTv.setOnClickListener(this);
		bindQqTv = (TextView) ViewUtil.findChildView(bindingView,
				R.id.binding_to_qq);
		bindQqTv.setOnClickListener(this);
		bindWeixinTv = (TextView) ViewUtil.findChildView(bindingView,
				R.id.binding_to_weixin);
		bindWeixinTv.setOnClickListener(this);
	}

	/**
	 * Appends to selectedPaths without clearing it, so callers clear it first; with 2 images
	 * selected and 2 stale entries left, the result would hold 4 paths.
	 */
	public ArrayList<String> getSelectedImagePaths() {
		for (int i = 0; i < ListViewUtil.selectedImages.size(); i++) {
			selectedPaths.add(ListViewUtil.selectedImages.get(i).imagePath);
		}
		return selectedPaths;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request is sent, and onReload requests whatever
		// page is stored here.
		page++;
		loadReplyPage(page);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 绑定九宫格图片点击监听大图查看
	 * 
	 * @param urls
	 */
	public void bindImageClick(List<ImageInfo> beans, final List<String> urls) {
		imageGrid
				.setMonItemClickListerner(new PostGridlayout.OnItemClickListener() {

					@Override
					public void onItemClick(View mView, int position) {
						ListViewUtil.previewImages(PostsDetailActivity.this,
								position, urls);
					}
				});
	}

	@Override
	public void loadData() {
		// Everything runs in one try block, so an exception on one field leaves every later header
		// field unbound.
		try {
			// A hub_id of "0" always gives the 详情 title; any other hub shows 我的消息 only when the
			// screen was opened with from set to "mymsg".
			if ("0".equals(post.getHub_id())) {
				titleTv.setText("详情");
			} else {
				if ("mymsg".equals(fromSource)) {
					titleTv.setText("我的消息");
				} else {
					titleTv.setText("详情");
				}
			}
			if (!ValidationUtils.isEmptyValue(post.getUser_avatar())) {
				Glide.with(this).load(post.getUser_avatar())
						.bitmapTransform(new CircleTransform(this))
						.placeholder(R.drawable.gray_circle)
						.error(R.drawable.gray_bg).into(avatarIv);
			}
			if (!ValidationUtils.isEmptyValue(post.getUser_nickname())) {
				// The author with user id "1" gets the red name, and onClick gives that avatar no
				// profile screen.
				if ("1".equals(post.getUser_id())) {
					nameTv.setTextColor(getResources().getColor(R.color.red));
				} else {
					nameTv.setTextColor(getResources().getColor(
							R.color.black_555555));
				}
				nameTv.setText(post.getUser_nickname());
			}
			if (!ValidationUtils.isEmptyValue(post.getUser_honor_icon())) {
				Glide.with(this).load(post.getUser_honor_icon())
						.placeholder(R.drawable.gray_bg)
						.error(R.drawable.gray_bg).into(honorIv);
			} else {
				honorIv.setVisibility(View.GONE);
			}
			if (ValidationUtils.isNotEmptyValue(post.getUser_level_icon())) {
				Glide.with(this).load(post.getUser_level_icon())
						.placeholder(R.drawable.gray_bg)
						.error(R.drawable.gray_bg).into(levelIv);
			}
			if (ValidationUtils.isNotEmptyValue(post.getUser_gender())) {
				genderIv.setVisibility(View.VISIBLE);
				if ("boy".equals(post.getUser_gender())) {
					genderIv.setImageResource(R.drawable.sexy_boy);
				} else {
					genderIv.setImageResource(R.drawable.sexy_girl);
				}
			} else {
				genderIv.setVisibility(View.GONE);
			}
			if (!ValidationUtils.isEmptyValue(post.getCreat_at())) {
				dateTv.setText(ListViewUtil.formatTime(post.getCreat_at()));
			}
			if (!ValidationUtils.isEmptyValue(post.getEquipment())) {
				clientTv.setText(post.getEquipment());
			}
			if (!ValidationUtils.isEmptyValue(post.getContent())) {
				// Line and width limits are lifted so the detail screen shows the whole post.
				contentTv.setMaxLines(Integer.MAX_VALUE);
				contentTv.setMaxEms(Integer.MAX_VALUE);
				// Text with emoji tags is turned into image spans; any other text is rendered as
				// HTML.
				if (EmojiUtils.containsEmojiTag(post.getContent())) {
					EmojiParser mParser = EmojiParser.getInstance(this);
					SpannableString content = EmojiUtils.buildEmojiText(this,
							mParser.parse(post.getContent()));
					contentTv.setText(content);
				} else {
					contentTv.setText(Html.fromHtml(post.getContent()));
				}
			} else {
				contentTv.setVisibility(View.GONE);
			}
			if (!ValidationUtils.isEmptyValue(post.getGame_title())) {
				gameTitleTv.setText(post.getGame_title());
				gameDescTv.setText(post.getGame_briefContent());
				Glide.with(this)
						.load(post.getGame_icon())
						.bitmapTransform(new RoundCornerTransform(this))
						.placeholder(R.drawable.def_app_item_icon)
						.error(R.drawable.def_app_item_icon).into(appIconIv);
			} else {
				gameLayout.setVisibility(View.GONE);
			}
			// A post the user has already praised shows the pink icon and its praise area stops
			// taking clicks.
			if (post.isClicked()) {
				praiseLayout.setClickable(false);
				praiseIv.setImageResource(R.drawable.icon_like_pink);
			} else {
				praiseLayout.setClickable(true);
				praiseIv.setImageResource(R.drawable.icon_like_gray);
			}
			// content_url marks a video post, and its preview is loaded from vedioUrl, which
			// parsePostDetail filled from the pic field.
			if (ValidationUtils.isNotEmptyValue(post.getContent_url())) {
				playLayout.setVisibility(View.VISIBLE);
				Glide.with(this).load(post.getVedioUrl())
				.asBitmap()
						.error(R.drawable.gray_bg).into(playerIv);
				videoPlayIv.setVisibility(View.VISIBLE);
			} else {
				playLayout.setVisibility(View.GONE);
			}
			if (!ValidationUtils.isEmptyValue(post.getScore())) {
				// A non-numeric score throws here, and the outer catch then skips the image grid
				// and hub name as well.
				float score = Float.valueOf(post.getScore()).floatValue();
				scoreBar.setRating(score);

			} else {
				scoreBar.setVisibility(View.GONE);
			}
			// The grid gets the thumbnail ImageInfo list, and the click binding gets the full-size
			// URLs.
			if (!ValidationUtils.isEmptyValue(post.getImages())) {
				imageGrid.setImagesData(post.getImages());
				bindImageClick(post.getImages(), post.getImageUrls());
				
			} else {
				imageGrid.setVisibility(View.GONE);
			}
			if (ValidationUtils.isNotEmptyValue(post.getHub_name())) {
				topicNameTv.setText(post.getHub_name());
			} else {
				beanTv.setVisibility(View.GONE);
				topicNameTv.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The keyboard and emoji panel close first on every attempt. Without a stored token only a
	 * toast appears. Otherwise sends are spaced by more than 2500 ms: after an attempt at 0 ms,
	 * one at 1000 ms is ignored and one at 3000 ms goes through. An empty text still resets the
	 * timer.
	 */
	@Override
	public void onSend(EditText view, String content) {
		ListViewUtil.hideSoftInput(emojiLayout.getSendContentEt());
		emojiLayout.hideEmojiPanel();
		if (ValidationUtils.isEmptyValue(PrefsUtils.getString("token"))) {// 功能开发中
			ToastUtils.showToast(this, "功能开发中...");
		} else if ((System.currentTimeMillis() - lastSendTime) > 2500) {
			if (checkReplyNotEmpty(content)) {
				switch (sendMode) {
				case 0:
					sendReply(content);
					// Message 3 builds the local copy of the reply from the editor text, so the
					// sent content is written back into the editor for it to read.
					emojiLayout.getSendContentEt().setText(content);
					break;
				case 1:

					if (replyController != null) {

						// Mode 1 comments on the reply held in replyTarget. The call to
						// onItemAdded(View.GONE, null) then closes the keyboard and, with no target
						// left, goes back to mode 0 (a new reply to the post).
						replyController.sendReply(replyAdapter.getItems(),
								post.getId(), content, replyTarget);

					}
					onItemAdded(View.GONE, null);
					break;
				}

			}
			lastSendTime = System.currentTimeMillis();
		}
	}

	@Override
	public void togglePhotoPanel() {
		// Each time the panel opens, initEmojiGrid builds a new adapter from the current
		// selection.
		if (emojiPanelHidden) {
			emojiPanelHidden = false;
			emojiLayout.getEmojiPhotolayout().setVisibility(View.VISIBLE);
			initEmojiGrid();
		} else {
			emojiPanelHidden = true;
			emojiLayout.getEmojiPhotolayout().setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_layout_return:
			// The static selection is cleared so these images do not carry over into the next
			// screen that uses it.
			ListViewUtil.selectedImages.clear();
			ListViewUtil.hideSoftInput(emojiLayout.getSendContentEt());
			finish();
			break;

		case R.id.base_share:
			ToastUtils.showToast(PostsDetailActivity.this, "功能开发中...");
			break;
		case R.id.binding_to_qq:
			// qq登录
			UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.QQ,
					authListener);
			break;
		case R.id.binding_to_weixin:
			// 微信登录
			UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN,
					authListener);
			break;
		case R.id.binding_cancel_tv:
			loginDialog.dismiss();
			break;

		case R.id.tv_back_share:
			shareDialog.dismiss();
			break;
		// Tapping the comment bar goes back to new-reply mode, restores the default hint and shows
		// the plus button that comment mode hides.
		case R.id.gyouxi_item_layout:
			sendMode = 0;
			emojiLayout.getSendContentEt().setHint(
					getResources().getString(R.string.write_discuss));
			emojiLayout.getEmojiPlus().setVisibility(View.VISIBLE);
			break;

		// The popup is built only after the concern-status request succeeds, because its save
		// label depends on the answer.
		case R.id.gpost_list_item_more_iv:
			if (ValidationUtils.isNotEmptyValue(post)) {
				requestConcernStatus(post.getHub_id(), post.getId());
			}
			break;

		// 删除贴子
		case R.id.gpost_list_item_delete_iv:
			if (ValidationUtils.isNotEmptyValue(post)) {
				deleteDialog = showDeletePostDialog(PostsDetailActivity.this,
						post.getId());
			}
			break;
		case R.id.gpost_list_item_userIcon_iv: // 点击头像
			// Tapping your own avatar opens your profile, user "1" opens nothing, and anyone else
			// opens their trends page.
			if (!ValidationUtils.isEmptyValue(post.getUser_id())) {
				if (post.getUser_id().equals(userId)) {
					AppNavigator.startActivity(PostsDetailActivity.this,
							ActivityPersonal.class);
				} else {
					if (!"1".equals(post.getUser_id())) {
						Intent intent = new Intent(this,
								OtherPersonalTrendsActivity.class);
						intent.putExtra("userid", post.getUser_id());
						startActivity(intent);
					}
				}
			}
			break;

		case R.id.activity_plays:
			// The text after the last dot picks the viewer: "a.mp4" gives "mp4" and goes to the
			// video screen with sptype "0", anything else goes to the web view with sptype "1". A
			// URL with no dot is compared whole.
			String temp = post.getContent_url().substring(
					post.getContent_url().lastIndexOf(".") + 1);
			if ("mp4".equals(temp)) {
				Bundle spUrlBunble = new Bundle();
				spUrlBunble.putString("url", post.getContent_url());
				spUrlBunble.putString("sptype", "0");
				AppNavigator.startActivityWithBundle(PostsDetailActivity.this,
						ShowMovileActivity.class, spUrlBunble);
			} else {
				Bundle spUrlBunble = new Bundle();
				spUrlBunble.putString("url", post.getContent_url());
				spUrlBunble.putString("sptype", "1");
				AppNavigator.startActivityWithBundle(PostsDetailActivity.this,
						MyWebViewActivity.class, spUrlBunble);
			}

			break;
		case R.id.gmygridlayout: // 图片查看
			ListViewUtil
					.previewImages(PostsDetailActivity.this, 0,
							post.getImageUrls());
			break;
		case R.id.gyouxi_item_applayout: // 跳转相关的游戏详情界面
			Bundle bundle = new Bundle();
			bundle.putString("appId", post.getGameid());
			AppNavigator.startActivityWithBundle(PostsDetailActivity.this,
					AppContentPagerActivity.class, bundle);
			break;
		// The count is raised on screen before the server answers, for example support "12" shows
		// 13; support must be a numeric string.
		case R.id.gpost_list_item_praise_layout:
			if (!post.isClicked()) {
				praiseIv.setImageResource(R.drawable.icon_like_pink);
				praiseTv.setText(String.valueOf((Integer.valueOf(post
						.getSupport()) + 1)));
				requestPraise();
				post.setSupport(String.valueOf(Integer
						.valueOf(post.getSupport()) + 1));
				post.setClicked(true);
				// A second tap does nothing because post is now marked clicked, even though the
				// praise layout itself stays clickable.
				praiseTv.setClickable(false);
			}
			break;
		case R.id.share_to_qq:
			shareToPlatform(qqMedia);
			break;
		case R.id.share_to_weixin:
			shareToPlatform(weixinMedia);
			break;
		case R.id.share_to_weixin_zone:
			shareToPlatform(weixinZoneMedia);
			break;
		case R.id.share_to_qq_zone:
			shareToPlatform(qzoneMedia);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求关注状态，成功后显示更多操作弹出框
	 */
	public void requestConcernStatus(final String hubId, final String cardId) {
		// xx carries the current time in milliseconds, so no two request bodies are the same.
		Map<String, Object> params = new HashMap<>();
		params.put("hub_id", hubId);
		params.put("card_id", cardId);
		params.put("userid", userId);
		params.put("xx", System.currentTimeMillis());
		HttpUtil.post(AppConstants.userConcernPath, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				JSONObject object = JSON.parseObject(result);
				// Only error 0 opens the popup; any other result, and network errors, leave the
				// screen unchanged.
				if (0 == object.getIntValue("error")) {
					int concernHub = object.getIntValue("concernHub");
					int concernCard = object.getIntValue("concernCard");
					showMorePopup(PostsDetailActivity.this, concernHub, concernCard, hubId);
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

	/**
	 * 更多操作弹出框（举报、收藏话题、删除）
	 * 
	 * @param context
	 * @param isConcern
	 */
	public void showMorePopup(final Context context, int isConcern,
			int concernCard, String hubId) {
		// The window is dimmed to alpha 0.5 while the popup shows; the dismiss listener below sets
		// it back to 1.
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.post_detail_item_more_pw_layout, null);
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = 0.5f;
		morePopup = new PopupWindow(convertView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		((Activity) context).getWindow().setAttributes(lp);
		morePopup.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		morePopup.setBackgroundDrawable(new BitmapDrawable());
		morePopup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		TextView jubaoTv = (TextView) convertView
				.findViewById(R.id.youxi_item_pw_jubaoTv);
		TextView deteleTv = (TextView) convertView
				.findViewById(R.id.youxi_item_pw_delteTv);
		saveTv = (TextView) convertView.findViewById(R.id.youxi_item_pw_saveTv);
		// Only when the current user matches the author id from the intent is the delete entry
		// shown.
		if (userId.equals(masterId)) {
			deteleTv.setVisibility(View.VISIBLE);
		} else {
			deteleTv.setVisibility(View.GONE);
		}
		// concernCard 0 gives the 收藏话题 label and any other value gives 取消收藏话题.
		if (concernCard == 0) {
			saveTv.setText("收藏话题");
		} else {
			saveTv.setText("取消收藏话题");
		}
		jubaoTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportPost(post.getId());
			}
		});
		saveTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCollectTopic(userId, post.getId());
			}
		});
		deteleTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				morePopup.dismiss();
				// The confirm dialog from here deletes through CommentOperator and closes the
				// screen right away, without waiting for a server reply.
				shareDialog = showDeleteZoneDialog(context);
			}
		});
		morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((Activity) context).getWindow()
						.getAttributes();
				lp.alpha = 1f;
				((Activity) context).getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * 设置View宽高
	 * 
	 * @param v
	 * @param w
	 * @param h
	 */
	public static void setViewSize(View v, int w, int h) {
		// Does nothing when the view has no layout params yet.
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp != null) {
			lp.width = w;
			lp.height = h;
			v.setLayoutParams(lp);
		}
	}

	private Dialog showDeleteZoneDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.delete_zone_posts, null);
		TextView deleteCancelTv = (TextView) view
				.findViewById(R.id.delete_posts_cancelTv);
		TextView deleteSureTv = (TextView) view
				.findViewById(R.id.delete_posts_sureTv);
		// The dialog is shown first and its content view added after, with full width and wrapped
		// height; it cannot be cancelled with the back key.
		final Dialog dialog = new Dialog(context, R.style.recommend_isntall_style);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		deleteCancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		deleteSureTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (replyController != null) {
					replyController.deleteCard(post.getId());
				}
				finish();
			}
		});
		return dialog;
	}

	/**
	 * Thumbnail choice: exactly one image uses that image, several images use the author's avatar,
	 * no images but a video preview uses the preview, and otherwise the avatar. The post text is
	 * both title and description, and the link is murl. Any exception shows a failure toast.
	 */
	private void shareToPlatform(SHARE_MEDIA shareMedia) {
		try {
			if (!ValidationUtils.isEmptyValue(post.getImageUrls())) {
				if (post.getImageUrls().size() == 1) {
					shareImageUrl = post.getImageUrls().get(0);
				} else {
					shareImageUrl = post.getUser_avatar();
				}
			} else if (!ValidationUtils.isEmptyValue(post.getVedioUrl())) {
				shareImageUrl = post.getVedioUrl();
			} else {
				shareImageUrl = post.getUser_avatar();
			}
			ShareAction action = new ShareAction(PostsDetailActivity.this);
			action.setPlatform(shareMedia);
			UMWeb web = new UMWeb(post.getMurl());
			web.setTitle(post.getContent());
			web.setThumb(new UMImage(PostsDetailActivity.this, shareImageUrl));
			web.setDescription(post.getContent());
			action.withMedia(web);
			action.setCallback(shareListener);
			action.share();
		} catch (Exception ex) {
			ex.printStackTrace();
			ToastUtils.showToast(PostsDetailActivity.this, "分享失败，请稍候再试！");
		}
	}

	/**
	 * Returns true for any value other than the empty string, including text of only spaces; for
	 * the empty string it shows a toast and returns false.
	 */
	private boolean checkReplyNotEmpty(String content) {
		boolean isEmpty = false;
		if (!"".equals(content)) {
			isEmpty = true;
		} else {
			Toast.makeText(this, "输入不能为空且不包含特殊字符", Toast.LENGTH_SHORT).show();
		}
		return isEmpty;
	}

	/**
	 * The page parameter shadows the field, so callbacks see the page this request was made for,
	 * even if the field has moved on since.
	 */
	private void loadReplyPage(final int page) {
		final Map<String, Object> req = new HashMap<String, Object>();
		req.put("id", postId);
		req.put("crc", crcCode);
		req.put("page", page);
		req.put("xx", System.currentTimeMillis());
		HttpUtil.post(AppConstants.cardDetailsPath, req,
				new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						try {
							org.json.JSONObject o = new org.json.JSONObject(result);
							if (o.getInt("error") == 0) {
								errorLayout.hideErrorLayout();
								// The response carries the post under "data" and the reply array
								// under "reply", both read as strings and parsed separately.
								String pData = o.getString("data");
								String reData = o.getString("reply");
								// post is replaced before the adapter is built, because the
								// adapter is given post.getId().
								parsePostDetail(pData);
								replies = parseReplies(reData);
								// An empty reply array on the first page adds the empty view as a
								// non-selectable header. Message 3 removes it after a successful
								// reply.
								if (page == 1 && !ValidationUtils.isNonEmptyList(replies)) {
									replyList.addHeaderView(emptyView, null,
											false);
								}

								// Reloading page 1 builds a new adapter and drops previously
								// appended pages.
								if (page == 1) {
									replyAdapter = new PostReplyAdapter(
											PostsDetailActivity.this,
											post.getId(), masterId);
									replyAdapter.setItems(replies);
									replyAdapter.setListView(replyList);
									replyAdapter.setActionListener(replyController);
									replyList.setAdapter(replyAdapter);
								} else {
									replyAdapter.appendItems(replies);
									replyList.finishLoadMore();
								}
								// The footer shows "no more" once a page brings fewer than 10
								// replies; for example, 8 replies on page 2.
								if (replies.size() < 10) {
									replyList.getFrooterLayout().showNoMore();
								} else {
									replyList.getFrooterLayout().showNormal();
								}
								// The header is bound only after parsing, so it shows the post
								// this response carried.
								loadData();//显示的数据
								if (!ValidationUtils.isEmptyValue(post
										.getSupport())) {
									praiseTv.setText(post.getSupport());
								} else {
									praiseTv.setText("0");
								}
								if (!ValidationUtils.isEmptyValue(post
										.getReplyCount())) {
									replyCountTv.setText(post.getReplyCount());
								} else {
									replyCountTv.setText("0");
								}
							} else {
								// A non-zero error shows the error layout whatever the page, and
								// marks the footer as finished only when replies were already
								// loaded.
								if (ValidationUtils
										.isNonEmptyList(replies)) {
									replyList.getFrooterLayout().showNoMore();
								}
								errorLayout.showErrorLayout(LoadDataErrorLayout.TYPE_SERVER_ERROR);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// A failed first page shows the error layout, whose reload button calls
						// onReload; later pages only stop the load-more spinner.
						if (page == 1) {
							errorLayout.showErrorLayout(LoadDataErrorLayout.TYPE_SERVER_ERROR);
						} else {
							replyList.finishLoadMore();
						}
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onFinished() {
					}
				});

	}

	/**
	 * getString throws when a key is missing, and the catch sits outside the loop, so a reply
	 * missing a key ends parsing and returns only the replies before it.
	 */
	private List<ReplyBean> parseReplies(String result) {
		List<ReplyBean> replies = new ArrayList<>();
		try {
			if (ValidationUtils.isNotEmptyValue(result)) {
				JSONArray array = new JSONArray(result);

				for (int i = 0; i < array.length(); i++) {
					org.json.JSONObject obj = (org.json.JSONObject) array.get(i);
					ReplyBean bean = new ReplyBean();
					if (!"".equals(obj.getString("id"))) {
						bean.setReplyid(obj.getString("id"));
					}
					if (!"".equals(obj.getString("content"))) {
						bean.setReplyContent(obj.getString("content"));
					}
					if (!"".equals(obj.getString("creat_at"))) {
						bean.setReplyTime(obj.getString("creat_at"));
					}
					if (!"".equals(obj.getString("nickname"))) {
						bean.setReplyUserName(obj.getString("nickname"));
					}
					if (!"".equals(obj.getString("user_id"))) {
						bean.setReplyUserid(obj.getString("user_id"));
					}
					if (!"".equals(obj.getString("avatar"))) {
						bean.setReplyUserIcon(obj.getString("avatar"));
					}
					if (!"".equals(obj.getString("support"))) {
						bean.setReplyPraisenum(obj.getString("support"));
					}
					if (!"".equals(obj.getString("equipment"))) {
						bean.setReplyClient(obj.getString("equipment"));
					}
					if (!"".equals(obj.getString("floor"))) {
						bean.setFloor(obj.getString("floor"));
					}
					if (!"".equals(obj.getString("card_id"))) {
						bean.setPostsId(obj.getString("card_id"));
					}
					if (ValidationUtils.isNotEmptyValue(obj.getString("pic_url"))) {
                        //图像不为空
						String[] arr = obj.getString("pic_url").split(",");
						// Each URL must contain a dot; thumbnails replace the extension with
						// 200x200.jpg, so "x/a/b.png" becomes "x/a/b200x200.jpg".
						if (arr.length > 0) {
							picUrls = Arrays.asList(arr);
							List<String> smalls = new ArrayList<>();
							for (int j = 0; j < picUrls.size(); j++) {
								String item = picUrls.get(j);
								String pal = item.substring(0, item.lastIndexOf("."));
								String small = pal + "" + "200x200" + ".jpg";
								smalls.add(small);
							}
							// The reply keeps the full-size URLs for preview and the thumbnails as
							// its image list.
							bean.setImageurls(picUrls);
							ArrayList<ImageInfo> images = new ArrayList<>();
							for (int n = 0; n < smalls.size(); n++) {
								images.add(new ImageInfo(smalls.get(n)));
							}
							bean.setImages(images);
						}
					}
					if (ValidationUtils.isNotEmptyValue(obj.getString("honor"))) {
						bean.setReplyUserHonor(obj.getString("honor"));
					}
					if (ValidationUtils.isNotEmptyValue(obj.getString("comment_reply_count"))) {
						bean.setReplyCount(obj.getString("comment_reply_count"));
					}
					// Runs for every reply; an empty comment_list gives an empty list, not null.
					bean.setCommentBeans(parseCommentList(obj.getString("comment_list")));
					if (ValidationUtils.isNotEmptyValue(obj.getString("level"))) {
						bean.setLevel(obj.getString("level"));
					}
					if (ValidationUtils.isNotEmptyValue(obj.getString("level_icon"))) {
						bean.setLevel_icon(obj.getString("level_icon"));
					}
					if (ValidationUtils.isNotEmptyValue(obj.getString("honor_icon"))) {
						bean.setHonor_icon(obj.getString("honor_icon"));
					}
					replies.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return replies;
	}

	private void parsePostDetail(String result) {
		try {
			org.json.JSONObject o = new org.json.JSONObject(result);
			// A new bean is made on each call, so a JSONException partway through leaves post only
			// partly filled.
			post = new PostBean();
			if (ValidationUtils.isNotEmptyValue(o.getString("id"))) {
				post.setId(o.getString("id"));
			}
			// Only from and the two video size keys are checked for null; every other key must be
			// present or parsing stops.
			if (!o.isNull("from")) {
				if (ValidationUtils.isNotEmptyValue(o.getString("from"))) {
					post.setFrom(o.getString("from"));
				}
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("hub_id"))) {
				post.setHub_id(o.getString("hub_id"));
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("support"))) {
				post.setSupport(o.getString("support"));
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("content"))) {
				post.setContent(o.getString("content"));
			}

			if (ValidationUtils.isNotEmptyValue(o.getString("creat_at"))) {
				post.setCreat_at(o.getString("creat_at"));
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("user_id"))) {
				post.setUser_id(o.getString("user_id"));
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("user_avatar"))) {
				post.setUser_avatar(o.getString("user_avatar"));
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("user_nickname"))) {
				post.setUser_nickname(o.getString("user_nickname"));
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("user_honor"))) {
				post.setUser_honor(o.getString("user_honor"));
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("gameid"))) {
				post.setGameid(o.getString("gameid"));
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("game_icon"))) {
				post.setGame_icon(o.getString("game_icon"));
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("game_title"))) {
				post.setGame_title(o.getString("game_title"));
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("game_briefContent"))) {
				post.setGame_briefContent(o.getString("game_briefContent"));
			}
			// A video post uses content_url as the video and pic as its preview image.
			if (ValidationUtils.isNotEmptyValue(o.getString("content_url"))) { // 视频帖，pic 为预览图
				post.setContent_url(o.getString("content_url"));
				String vedioUrl = o.getString("pic");
				post.setVedioUrl(vedioUrl);
			} else {
				// Pictures are handled in three ways: from "0" or no from at all gives full URLs
				// plus 200x200 thumbnails; any other from uses the full URLs as grid images too.
				// In every case a hub_id of "5" stores the whole pic string as vedioUrl and sets
				// no image URLs.
				if (!ValidationUtils.isEmptyValue(o.getString("pic"))) {
					if (ValidationUtils.isNotEmptyValue(post.getFrom())) {
						ArrayList<ImageInfo> images = new ArrayList<>();
						if ("0".equals(post.getFrom())) {
							String original = o.getString("pic");
							String[] arr = original.split(",");
							if (arr.length > 0 && !"5".equals(o.getString("hub_id"))) {
								List<String> picUrls = Arrays.asList(arr);
								List<String> smalls = new ArrayList<>();
								for (int i = 0; i < picUrls.size(); i++) {
									String item = picUrls.get(i);
									String temp = item.substring(item.lastIndexOf("."));
									String pal = item.substring(0,item.lastIndexOf("."));
									String small = pal + "" + "200x200" + ".jpg";
									smalls.add(small);
								}
								post.setImageUrls(picUrls);
								for (int n = 0; n < smalls.size(); n++) {
									images.add(new ImageInfo(smalls.get(n)));
								}
								post.setImages(images);
							} else if ("5".equals(o.getString("hub_id"))) {
								post.setVedioUrl(original);
							}
						} else {
							String[] arr = o.getString("pic").split(",");
							if (arr.length > 0) {
								if (!"5".equals(o.getString("hub_id"))) {
									List<String> picUrls = Arrays.asList(arr);
									post.setImageUrls(picUrls);
									for (int i = 0; i < picUrls.size(); i++) {
										images.add(new ImageInfo(picUrls.get(i)));
									}
								}
							}
							post.setImages(images);
						}
					} else {
						ArrayList<ImageInfo> images = new ArrayList<>();
						String original = o.getString("pic");
						String[] arr = original.split(",");
						if (arr.length > 0 && !"5".equals(o.getString("hub_id"))) {
							List<String> picUrls = Arrays.asList(arr);
							List<String> smalls = new ArrayList<>();
							for (int i = 0; i < picUrls.size(); i++) {
								String item = picUrls.get(i);
								String temp = item.substring(item.lastIndexOf("."));
								String pal = item.substring(0,item.lastIndexOf("."));
								String small = pal + "" + "200x200" + ".jpg";
								smalls.add(small);
							}
							post.setImageUrls(picUrls);
							for (int n = 0; n < smalls.size(); n++) {
								images.add(new ImageInfo(smalls.get(n)));
							}
							post.setImages(images);
						} else if ("5".equals(o.getString("hub_id"))) {
							post.setVedioUrl(original);
						}
					}
				}
			}
			if (!o.isNull("video_height")) {
				if (ValidationUtils.isNotEmptyValue(o.getString("video_height"))) {
					post.setVideo_height(o.getString("video_height"));
				}
			}
			if (!o.isNull("video_weight")) {
				if (ValidationUtils.isNotEmptyValue(o.getString("video_weight"))) {
					post.setVideo_weight(o.getString("video_weight"));
				}
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("score"))) {
				post.setScore(o.getString("score"));
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("replyCount"))) {
				post.setReplyCount(o.getString("replyCount"));
			}
			// murl and equipment are stored even when empty; murl is the link used by
			// shareToPlatform.
			post.setMurl(o.getString("murl"));
			post.setEquipment(o.getString("equipment"));
			if (ValidationUtils.isNotEmptyValue(o.getString("user_level"))) {
				post.setUser_level( o.getString("user_level"));
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("user_level_icon"))) {
				post.setUser_level_icon(o.getString("user_level_icon"));
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("user_honor_icon"))) {
				post.setUser_honor_icon( o.getString("user_honor_icon"));
			}
			if (ValidationUtils.isNotEmptyValue(o.getString("user_gender"))) {
				post.setUser_gender(o.getString("user_gender"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The writer is set on the comment only when user_name is non-empty, and the addressee only
	 * when com_user_name is non-empty, so a plain comment has no reply-to user.
	 */
	private List<CommentInfo> parseCommentList(String result) {
		List<CommentInfo> comments = new ArrayList<>();
		try {
			if (ValidationUtils.isNotEmptyValue(result)) {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					org.json.JSONObject obj = (org.json.JSONObject) array.get(i);
					CommentInfo comment = new CommentInfo();
					UserInfo user = new UserInfo();
					UserInfo reply = new UserInfo();
					if (ValidationUtils.isNotEmptyValue(obj.getString("user_id"))) {
						user.setUserid(obj.getString("user_id"));
					}
					if (ValidationUtils.isNotEmptyValue(obj.getString("user_name"))) {
						user.setNickname(obj.getString("user_name"));
						comment.setReplyUser(user);
					}
					if (ValidationUtils.isNotEmptyValue(obj.getString("content"))) {
						comment.setCommentContent(obj.getString("content"));
					}
					if (ValidationUtils.isNotEmptyValue(obj.getString("com_user_id"))) {
						reply.setUserid(obj.getString("com_user_id"));
					}
					if (ValidationUtils.isNotEmptyValue(obj.getString("com_user_name"))) {
						reply.setNickname(obj.getString("com_user_name"));
						comment.setReplyToUser(reply);
					}
					if (ValidationUtils.isNotEmptyValue(obj.getString("id"))) {
						comment.setCommentId(obj.getString("id"));
					}
					comments.add(comment);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comments;
	}

	/**
	 * Compares the text after the last dot with "gif" and "GIF" only, so "Gif" is not matched.
	 */
	private boolean isGifPath(String path) {
		boolean isGif = false;
		String temp = path.substring(path.lastIndexOf(".") + 1);
		if ("gif".equals(temp) || "GIF".equals(temp)) {
			isGif = true;
		}
		return isGif;
	}

	/**
	 * The progress dialog is created on the UI thread, and the upload runs on the app executor.
	 * The temp folder is cleared first, then each selected image is added: GIFs as the original
	 * file, other images scaled by BitmapUtils and saved to temp. Files are keyed by name, so two
	 * images with the same file name end up as one upload entry.
	 */
	private void sendReply(final String content) {
		progressDialog = DialogUtils.createUploadDialog(this);
		VqsApp.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (ValidationUtils.isNotEmptyValue(Environment
						.getExternalStorageDirectory() + "/temp")) {
					FileUtils.deleteRecursive(Environment
							.getExternalStorageDirectory() + "/temp");
				}
				Map params = new HashMap<>();
				params.put("userid", userId);
				params.put("card_user_id", post.getUser_id());
				params.put("content", content);
				params.put("commentid", post.getId());
				params.put("version", AppConstants.appVersion);
				params.put("qudao", AppConstants.channelId);
				params.put("crc", PrefsUtils.getString("crc"));
				Map files = new HashMap<>();
				selectedPaths.clear();
				for (int i = 0; i < ListViewUtil.selectedImages.size(); i++) {
					currentImagePath = ListViewUtil.selectedImages.get(i).imagePath;
					String imagePath = ListViewUtil.selectedImages.get(i).imagePath;
					String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
					if (isGifPath(currentImagePath)) {
						currentFile = new File(currentImagePath);
					} else {
						currentFile = BitmapUtils.saveToTemp(fileName,
								BitmapUtils.loadScaledBitmap(imagePath));
					}
					selectedPaths.add(currentFile.getAbsolutePath());
					files.put(currentFile.getName(), currentFile);
				}
				try {

					String result = HttpUploadUtil.upload(AppConstants.apiHost
							+ AppConstants.cardReplyPath, params, files);

					org.json.JSONObject o = new org.json.JSONObject(result);
					int error = o.getInt("error");
					// Server codes map to handler messages: 0 sends message 3 with the new comment
					// id, 3 sends 6, 4 sends 7, and any other code or an exception sends 2.
					switch (error) {
					case 0:
						String commentid = o.getString("commentid");
						messageHandler.obtainMessage(3, commentid)
								.sendToTarget();
						progressDialog.dismiss();
						break;
					case 3:
						progressDialog.dismiss();
						messageHandler.sendEmptyMessage(6);
						break;
					
					case 4:
						progressDialog.dismiss();
						messageHandler.sendEmptyMessage(7);
						break;
					default:
						progressDialog.dismiss();
						messageHandler.sendEmptyMessage(2);
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
					messageHandler.sendEmptyMessage(2);
				}

			}

		});

	}

	/**
	 * The server result is only logged; the count shown on screen is not rolled back if the
	 * request fails.
	 */
	private void requestPraise() {
		final Map<String, Object> params = new HashMap<>();
		params.put("card_id", post.getId());
		params.put("xx", System.currentTimeMillis());
		HttpUtil.post(AppConstants.cardDiggPath, params,
				new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						try {
							org.json.JSONObject o = new org.json.JSONObject(result);
							int error = o.getInt("error");
							if (error != 0) {
								Log.e("zan", "error");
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

	/**
	 * On error "0", a non-empty amount other than "0" shows the coins gained; otherwise a plain
	 * success toast appears.
	 */
	private void requestShareReward() {
		Map<String, Object> params = new HashMap<>();
		params.put("catid", post.getHub_id());
		params.put("id", post.getId());
		params.put("userid", userId);
		params.put("xx", System.currentTimeMillis());
		HttpUtil.post(AppConstants.discoverSharePath, params,
				new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						try {
							org.json.JSONObject object = new org.json.JSONObject(result);
							if ("0".equals(object.getString("error"))) {
								String amount = object.getString("amount");
								if (ValidationUtils.isNotEmptyValue(amount)
										&& !"0".equals(amount)) {
									ToastUtils.showToast(
											PostsDetailActivity.this, "分享成功，金币+"
													+ amount);
								} else {
									ToastUtils.showToast(
											PostsDetailActivity.this, "分享成功");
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

	/******************************************** 友盟第三方登录、分享接口监听 ********************************************/
	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		// QQ logins use the uid value with type "2" and WeChat uses unionid with type "1"; any
		// other platform passes a null token. The result goes to the shared third-party login with
		// the "comment" source.
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			loginDialog.dismiss();
			String token = null;
			String loginType = null;
			Log.e("map", data.toString());
			if (SHARE_MEDIA.QQ.equals(platform)) {//qq 登陆
				token = data.get("uid");
				loginType = "2";
			} else if (SHARE_MEDIA.WEIXIN.equals(platform)) {//微信登陆
				token = data.get("unionid");
				loginType = "1";
			}
			LogUtil.save("token", token);
			ListViewUtil.requestThirdPartyLogin(PostsDetailActivity.this,
					"comment", token, loginType, "");
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			loginDialog.dismiss();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
		}
	};

	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		@Override
		public void onResult(SHARE_MEDIA plat) {
			// A completed share asks the server for the reward, then closes the dialog held in
			// shareDialog.
			requestShareReward();
			shareDialog.dismiss();

		}

		@Override
		public void onError(SHARE_MEDIA plat, Throwable t) {
		}

		@Override
		public void onCancel(SHARE_MEDIA plat) {

			
		}
	};

	@Override
	protected void onRestart() {
		// Returning from the album screen refreshes the grid so new selections appear; the refresh
		// reaches the grid through message 4.
		if (emojiAdapter != null) {
			emojiAdapter.refresh();
		}
		super.onRestart();
	}

	String tempText = "";
	/**
	 * Written by the upload loop on the executor thread, one image at a time.
	 */
	String currentImagePath = null;
	File currentFile;
	Dialog progressDialog = null;

	/**
	 * Created as a field initializer, so it is bound to the thread that builds the activity;
	 * background work posts here to touch views.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtils.showToast(PostsDetailActivity.this, "删除失败，请稍再试");
				break;
			case 1:
				try {
					// Inserts a local reply at the top built from the stored name and avatar, the
					// device brand and model, and the editor text, then clears the editor.
					replyAdapter.getItems().add(
							0,
							new ReplyBean("", userId, PrefsUtils
									.getString("un"), PrefsUtils.getString("ua"),
									ListViewUtil.currentTime(), DeviceUtils
											.getBrand()
											+ " " + DeviceUtils.getModel(),
									emojiLayout.getSendContentEt().getText()
											.toString().trim(), "0", "", ""));
					replyAdapter.notifyDataSetChanged();
					emojiLayout.getSendContentEt().getText().clear();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(PostsDetailActivity.this, "回复失败，请稍候再试！",
						Toast.LENGTH_SHORT).show();
				break;
			// After a successful upload the empty-list header is removed and the count goes up by
			// one, for example "7" to "8". The new reply uses the server comment id and a copy of
			// selectedPaths, so clearing that list later does not empty it. Then the editor is
			// cleared, the list scrolls to the top, and the selection and photo panel are reset.
			case 3:
				try {
					replyList.removeHeaderView(emptyView);
					ToastUtils.showToast(PostsDetailActivity.this,"回复成功");
					replyCountTv
							.setText(""
									+ (Integer
											.valueOf(post.getReplyCount()) + 1));
					post.setReplyCount(""
							+ (Integer.valueOf(post.getReplyCount()) + 1));
					replyAdapter.getItems().add(
							0,
							new ReplyBean(msg.obj.toString(), userId,
									PrefsUtils.getString("un"), "", PrefsUtils
											.getString("ua"), ListViewUtil
											.currentTime(), DeviceUtils
											.getBrand()
											+ " " + DeviceUtils.getModel(),
									emojiLayout.getSendContentEt().getText()
											.toString().trim(), "0", "", "",
									getImageBeans(), new ArrayList<String>(selectedPaths), "0"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				replyAdapter.notifyDataSetChanged();
				emojiLayout.getSendContentEt().getText().clear();
				replyList.setSelection(0);
				ListViewUtil.selectedImages.clear();
				emojiLayout.getEmojiPhotolayout().setVisibility(View.GONE);

				break;
			case 4:
				emojiAdapter.notifyDataSetChanged();
				break;
			case 5: // 刷新回复次数
				// The count never goes below zero: "1" becomes "0" and re-adds the empty header,
				// while "0" stays "0".
				if (Integer.valueOf(post.getReplyCount()) == 0) {
					replyCountTv.setText("0");
					post.setReplyCount("0");
					break;
				}
				replyCountTv.setText(""
						+ (Integer.valueOf(post.getReplyCount()) - 1));
				post.setReplyCount(""
						+ (Integer.valueOf(post.getReplyCount()) - 1));
				if (Integer.valueOf(post.getReplyCount()) == 0) {
					replyList.addHeaderView(emptyView, null, false);
				}
				break;
			case 6:

				ToastUtils.showToast(
						PostsDetailActivity.this,
						getResources().getString(R.string.lock_user_msg));
				break;
			case 7:

				ToastUtils.showToast(
						PostsDetailActivity.this,
						getResources().getString(R.string.activity_msg));
				break;
			default:
				break;
			}
		}
	};
	Runnable hideSystemUiRunnable = new Runnable() {
		@Override
		public void run() {
			// The flag value passed to setSystemUiVisibility is 4 on KitKat and later and 2 on
			// older versions.
			int segmentedCode = 2;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				segmentedCode = 4;
			}
			getWindow().getDecorView().setSystemUiVisibility(segmentedCode);
		}
	};

	/**
	 * The worker thread only bumps uploadIndex until it equals the selection size and posts
	 * message 4; the grid itself is redrawn on the UI thread.
	 */
	public void updateUploadProgress() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (uploadIndex == ListViewUtil.selectedImages.size()) {
					messageHandler.sendEmptyMessage(4);

				} else {
					uploadIndex++;
					messageHandler.sendEmptyMessage(4);

				}

			}
		}).start();
	}

	private void initEmojiGrid() {
		emojiAdapter = new EmojiGridAdapter();
		emojiAdapter.refresh();
		emojiLayout.getGridView().setAdapter(emojiAdapter);
		emojiLayout.getGridView().setOnItemClickListener(emojiItemClickListener);
	}

	private AdapterView.OnItemClickListener emojiItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The cell at index equal to the selection size is the plus cell and opens the album
			// with request code 0; with 4 images there is no such cell, so only previews remain.
			if (position == ListViewUtil.selectedImages.size()) {
				startActivityForResult(new Intent(PostsDetailActivity.this,
						AlbumActivity.class), 0);
			} else {
				selectedPaths.clear();
				ListViewUtil.previewImages(PostsDetailActivity.this, position,
						getSelectedImagePaths());
				// getSelectedImagePaths appends without clearing, so the list is cleared before
				// and right after each preview.
				selectedPaths.clear();
			}
		}

	};
	private AdapterView.OnItemClickListener replyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Header rows carry no ReplyBean, so tapping the post or the empty view returns here.
			ReplyBean bean = (ReplyBean) parent.getItemAtPosition(position);
			if (bean == null) {
				return;
			}
			// Tapping your own reply does nothing; any other reply switches to comment mode and
			// hides the image controls.
			if (!bean.getReplyUserid().equals(userId)) {
				emojiLayout.getSendContentEt().setHint(
						"回复:" + bean.getReplyUserName());
				sendMode = 1;
				emojiLayout.getEmojiPlus().setVisibility(View.GONE);
				emojiLayout.getEmojiPhotolayout().setVisibility(View.GONE);
				if (replyController != null) {
					ListViewUtil replyTarget = new ListViewUtil();
					// The list position minus 2 becomes the target index, so a tap at list
					// position 5 targets index 3.
					replyTarget.position = position - 2;
					replyTarget.actionType = ListViewUtil.ActionType.PUBLIC;
					UserInfo user = new UserInfo();
					user.setNickname(bean.getReplyUserName());
					user.setUserid(bean.getReplyUserid());
					replyTarget.replyUser = user;
					replyController.notifyResult(replyTarget);
				}
			}
		}
	};

	class EmojiGridHolder {
		ImageView contentIv, deleteIv;
	}

	/**
	 * Backs the photo grid with the static selection: the selected images followed by one plus
	 * cell.
	 */
	public class EmojiGridAdapter extends BaseAdapter {
		private boolean selected;
		private int position = -1;

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public void refresh() {
			updateUploadProgress();
		}

		@Override
		public int getCount() {
			int count = 0;
			// With 2 images there are 3 cells, with 4 images exactly 4 and no plus cell.
			if (ListViewUtil.selectedImages.size() != 4) {
				count = ListViewUtil.selectedImages.size() + 1;
			} else {
				count = 4;
			}
			return count;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			EmojiGridHolder viewHolder;
			if (convertView == null) {
				viewHolder = new EmojiGridHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.emoji_grid_item, parent, false);
				viewHolder.contentIv = (ImageView) convertView
						.findViewById(R.id.emoji_img_itemContentIv);
				viewHolder.deleteIv = (ImageView) convertView
						.findViewById(R.id.emoji_img_itemDeleteIv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (EmojiGridHolder) convertView.getTag();
			}
			if (position == ListViewUtil.selectedImages.size()) {
				viewHolder.contentIv.setImageResource(R.drawable.emoji_plus);
				viewHolder.deleteIv.setVisibility(View.GONE);
				if (position == 4) {
					viewHolder.contentIv.setVisibility(View.GONE);
				}
			} else {
				viewHolder.deleteIv.setVisibility(View.VISIBLE);
				viewHolder.contentIv
						.setImageBitmap(ListViewUtil.selectedImages
								.get(position).getBitmap());
			}
			// Each cell's delete button removes the image at the position it was bound with, then
			// redraws the grid.
			viewHolder.deleteIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ListViewUtil.selectedImages.remove(position);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	@Override
	public void onBackPressed() {
		// The shared selection is cleared so it does not leak into the next screen.
		ListViewUtil.selectedImages.clear();
		finish();
		super.onBackPressed();
	}

	/**
	 * Uses the original selected paths, while selectedPaths at this point holds the uploaded temp
	 * copies.
	 */
	private List<ImageInfo> getImageBeans() {
		imageBeans = new ArrayList<ImageInfo>();
		for (int i = 0; i < ListViewUtil.selectedImages.size(); i++) {
			imageBeans.add(new ImageInfo(ListViewUtil.selectedImages.get(i)
					.getImagePath()));
		}
		return imageBeans;
	}

	/**
	 * Adds the new comment to the reply at position when there is one; the editor text and hint
	 * are reset either way.
	 */
	@Override
	public void onItemUpdated(int position, CommentInfo comment) {
		if (comment != null) {
			((ReplyBean) replyAdapter.getItems().get(position)).getCommentBeans()
					.add(comment);
			replyAdapter.notifyDataSetChanged();
		}
		emojiLayout.getSendContentEt().setText("");
		emojiLayout.getSendContentEt().setHint(
				getResources().getString(R.string.write_discuss));
	}

	/**
	 * name is compared with reply ids, and the first match is removed. Message 5 is only queued,
	 * so the count drops after this removal.
	 */
	@Override
	public void onNameChanged(int position, String name) {
		messageHandler.sendEmptyMessage(5);
		List<ReplyBean> items = replyAdapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (name.equals(items.get(i).getReplyid())) {
				items.remove(i);
				replyAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onItemRemoved(String name) {

	}

	/**
	 * Hint, plus button and keyboard are set only for View.VISIBLE; with View.VISIBLE, replyTarget
	 * must not be null.
	 */
	@Override
	public void onItemAdded(int visibility, ListViewUtil replyTarget) {
		// Records the reply target and switches to comment mode. View.VISIBLE focuses the editor
		// and opens the keyboard; View.GONE only closes it.
		this.replyTarget = replyTarget;
		sendMode = replyTarget == null ? 0 : 1;
		scrollToReplyTarget(replyTarget);
		if (visibility == View.VISIBLE) {
			emojiLayout.getSendContentEt().requestFocus();
			if (ValidationUtils.isNotEmptyValue(this.replyTarget.replyUser)) {
				if (emojiLayout.getEmojiPlus().getVisibility() == View.VISIBLE) {
					emojiLayout.getEmojiPlus().setVisibility(View.GONE);
				}
				emojiLayout.getSendContentEt().setHint(
						"回复：" + this.replyTarget.replyUser.getNickname());
			} else {
				emojiLayout.getSendContentEt().setHint(
						getResources().getString(R.string.write_discuss));
			}
			ListViewUtil.showSoftInput(emojiLayout.getSendContentEt());
		} else if (View.GONE == visibility) {
			ListViewUtil.hideSoftInput(emojiLayout.getSendContentEt());
		}
	}

	@Override
	public void onReload() {
		// Retries the page stored in the field, which is the last page requested.
		loadReplyPage(page);
	}

	/**
	 * 计算回复目标条目的高度，以及被回复评论在条目中的偏移
	 */
	private void scrollToReplyTarget(ListViewUtil replyTarget) {
		if (replyTarget != null) {
			// The child index is the target index plus the header count minus the first visible
			// position; index 3 with 2 headers and first visible 1 gives child 4.
			int offset = replyList.getHeaderViewsCount();
			int firstVisibleItemPosition = replyList
					.getFirstVisiblePosition();
			View posView = replyList.getChildAt(replyTarget.position
					+ offset - firstVisibleItemPosition);
			if (posView != null) {
				itemHeight = posView.getHeight();
				// For the first reply, header rows still on screen are added to the height.
				if ((offset > 0) && (firstVisibleItemPosition < offset)
						&& (replyTarget.position == 0)) {
					for (int i = firstVisibleItemPosition; i < offset; i++) {
						itemHeight += replyList.getChildAt(i - firstVisibleItemPosition).getHeight();
					}
				}
			}
			// For a comment on a comment, the loop walks from that comment up to its row and sums
			// the space below each view inside its parent, giving the distance from the comment to
			// the row bottom.
			if (replyTarget.actionType == ListViewUtil.ActionType.REPLY) {
				CommentListLayout lst = (CommentListLayout) posView
						.findViewById(R.id.posts_item_commentListview);
				if (lst != null) {
					View commentView = lst.getChildAt(replyTarget.itemIndex);
					if (commentView != null) {
						int bottom = 0;
						scrollOffset = 0;
						while (true) {
							bottom = commentView.getBottom();
							commentView = (View) commentView.getParent();
							if (commentView != null) {
								int height = commentView.getHeight();
								scrollOffset += height - bottom;
							}
							if ((commentView == null) || (commentView == posView)) {
								break;
							}
						}
					}
				}
			}
		}
	}

	private void deletePost(String cardId) {
		Map<String, Object> params = new HashMap<>();
		params.put("card_id", cardId);
		params.put("user_id", userId);
		// is_delete is sent as 1 together with the author id and crc.
		params.put("is_delete", 1);
		params.put("crc", crcCode);
		params.put("xx", System.currentTimeMillis());
		HttpUtil.post(AppConstants.deleteCardCommentPath, params,
				new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						try {
							org.json.JSONObject object = new org.json.JSONObject(result);
							// The screen closes only after the server confirms; failures,
							// including network errors, go to message 0.
							if (0 == object.getInt("error")) {
								ToastUtils.showToast(PostsDetailActivity.this, "删除成功");
								finish();
							} else {
								messageHandler.sendEmptyMessage(0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						messageHandler.sendEmptyMessage(0);
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onFinished() {

					}
				});
	}

	private Dialog showDeletePostDialog(Context context, final String cardId) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.delete_zone_posts, null);
		TextView deleteCancelTv = (TextView) view
				.findViewById(R.id.delete_posts_cancelTv);
		TextView deleteSureTv = (TextView) view
				.findViewById(R.id.delete_posts_sureTv);
		final Dialog dialog = new Dialog(context, R.style.recommend_isntall_style);
		dialog.setCancelable(false);
		dialog.show();
		dialog.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		deleteCancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		deleteSureTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the popup's delete dialog, this one leaves the screen open until
				// deletePost's callback closes it.
				deletePost(cardId);
				dialog.dismiss();
			}
		});

		return dialog;
	}

	private void reportPost(String cardId) {
		Map<String, Object> params = new HashMap<>();
		params.put("card_id", cardId);
		params.put("crc", crcCode);
		HttpUtil.post(AppConstants.cardReportPath, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				JSONObject object = JSON.parseObject(result);
				// The server message is shown on both success and failure, but the popup closes
				// only on success.
				if (0 == object.getIntValue("error")) {
					ToastUtils.showToast(PostsDetailActivity.this,
							object.getString("msg"));
					if (morePopup.isShowing()) {
						morePopup.dismiss();
					}
				} else {
					ToastUtils.showToast(PostsDetailActivity.this,
							object.getString("msg"));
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

	private void toggleCollectTopic(String userId, String cardId) {
		Map<String, Object> params = new HashMap<>();
		params.put("userid", userId);
		params.put("card_id", cardId);
		params.put("xx", System.currentTimeMillis());
		// The popup label is not updated here; the next tap on the more button fetches the status
		// again.
		HttpUtil.post(AppConstants.concernCardPath, params,
				new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						JSONObject object = JSON.parseObject(result);
						if (0 == object.getIntValue("error")) {
							if (morePopup.isShowing()) {
								morePopup.dismiss();
							}
							ToastUtils.showToast(PostsDetailActivity.this,
									object.getString("msg"));
						} else {
							ToastUtils.showToast(PostsDetailActivity.this,
									object.getString("msg"));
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
}
