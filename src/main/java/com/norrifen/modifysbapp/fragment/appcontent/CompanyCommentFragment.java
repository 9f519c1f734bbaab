/*
 * Shows an app's comments as a paged list under a rating summary header, with an emoji input panel
 * for writing replies. On the first onActivityCreated, initViews wires up the list, header,
 * broadcast receiver and dialog views, and loadComments then requests page 1, fills the header
 * through updateHeader and installs a fresh adapter. Reaching the end of the list calls
 * onLoadMore, which requests pageIndex and appends the result. Both requests turn the response's
 * "data" array into PostBean objects through parseComments and parseReplies. The fragment hands
 * itself to a CommentOperator, and its callback methods (onItemAdded, onItemUpdated,
 * onItemRemoved) update the list and the input panel. A "pinglun" broadcast with type "1" reloads
 * from page 1.
 */
package com.norrifen.modifysbapp.fragment.appcontent;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.CommentActivity;
import com.norrifen.modifysbapp.activity.PostsDetailActivity;
import com.norrifen.modifysbapp.adapter.PostListAdapter2;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.emoji.GameEmojiLayout;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.CommentInfo;
import com.norrifen.modifysbapp.model.ImageInfo;
import com.norrifen.modifysbapp.model.PostBean;
import com.norrifen.modifysbapp.model.ReplyBean;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.receiver.CommentReceiver;
import com.norrifen.modifysbapp.receiver.CommentUpdateListener;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.CommentOperator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.IconCallback;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.DrawableCenterTextView;
import com.norrifen.modifysbapp.view.HoriProgressView;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * initViews reads the host activity's intent extras, so that activity must be started with a
 * non-null extras bundle.
 */
public class CompanyCommentFragment extends Fragment implements View.OnClickListener,
		GameEmojiLayout.GameEmojiSendListener, IconCallback, RefreshListview.OnRefreshListener {

	/**
	 * Inflated once and kept, so the same view tree is returned whenever the ViewPager asks for
	 * this page's view again.
	 */
	private View rootView;

	/**
	 * Set only by the two-argument constructor; after the system recreates the fragment it stays
	 * null, which onResume checks for.
	 */
	private ViewPager viewPager;
	DrawableCenterTextView centerTextView;
	AppInfo appInfo;
	private CommentOperator actionHelper;

	private GameEmojiLayout emojiLayout;

	private TextView peopleNumberView;
	/**
	 * Holds only the most recently parsed page; loadMoreComments overwrites it before appending,
	 * so the full list is commentAdapter.getPosts().
	 */
	private List<PostBean> commentList;
	private PostBean postInfo;
	private RefreshListview listView;
	private int commentPeopleNum;
	/**
	 * Replaced by each onItemAdded call and passed to sendComment; it becomes null whenever the
	 * panel is closed through onItemAdded(View.GONE, null).
	 */
	private ListViewUtil commentTarget;
	private RatingBar ratingBar;
	private PostListAdapter2 commentAdapter;
	private View headView;
	private CommentReceiver commentReceiver;
	private List<ReplyBean> replyList;
	private LoadDataErrorLayout errorLayout;
	private String pageTag;
	private String commentTag;
	private int offsetHeight;
	private int scrollOffset;
	/**
	 * Supplies the id for every comment request and the gameId for the rating screen; it is saved
	 * under "app" across recreation.
	 */
	AppInfo app;

	public CompanyCommentFragment() {

	}

	/**
	 * The system recreates fragments through the no-argument constructor. After that, viewPager
	 * is null, and app comes back from onSaveInstanceState in onActivityCreated.
	 */
	@SuppressLint("ValidFragment")
	public CompanyCommentFragment(AppInfo app, ViewPager viewPager) {
		super();

		this.app = app;
		this.viewPager = viewPager;
	}

	@Override
	public void onResume() {
		// emojiLayout is assigned in initViews, which runs from onActivityCreated before onResume,
		// so it is set by the time this runs; pager items 1 and 2 hide the panel.
		if (ValidationUtils.isNotEmptyValue(viewPager)) {
			if (viewPager.getCurrentItem() == 1) {
				emojiLayout.setVisibility(View.GONE);
			}
			if (viewPager.getCurrentItem() == 2) {
				emojiLayout.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Later calls reuse the view built the first time instead of inflating again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.company_comment_pager, null);
		}
		// A view can have only one parent, so it is detached from its old container before being
		// returned; otherwise re-adding it would throw IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// app must be restored before loadComments reads app.getId() below.
		if (savedInstanceState != null) {
			app = (AppInfo) savedInstanceState.getSerializable("app");
		}
		// This guard makes setup, receiver registration and the page-1 request happen once per
		// fragment instance, even when onActivityCreated runs again.
		if (firstLoad) {

			// initViews must run first, because the load callback uses listView, headView,
			// errorLayout and actionHelper.
			initViews();
			firstLoad = false;
			try {
				loadComments();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("app", app);
	}

	@Override
	public void setUserVisibleHint(boolean isUserVisible) {
		super.setUserVisibleHint(isUserVisible);
		if (getUserVisibleHint()) {
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		// The header is added to the list by each successful loadComments; the receiver removes it
		// before reloading so it is not added twice.
		headView = (View) ViewUtil.inflateLayout(getActivity(),
				R.layout.comment_head_layout);
		peopleNumberView = (TextView) ViewUtil.findChildView(headView,
				R.id.comment_head_view_people_number_id);

		listView = (RefreshListview) ViewUtil.findChildView(rootView,
				R.id.id_stickynavlayout_innerscrollview);
		// The listener returns true, consuming the touch, only when the panel was open, so that
		// touch closes the panel without going on to the list.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击评论列表其他地方收起键盘
				boolean isDeal = false;
				if (emojiLayout.getVisibility() == View.VISIBLE) {
					onItemAdded(View.GONE, null);
					isDeal = true;
				}
				return isDeal;
			}
		});
		listView.setOnItemClickListener(itemClickListener);

		// Pull-to-refresh is off and loading at the end is on; onPullRefresh only stops the
		// indicator.
		listView.setAutoLoadEnable(true);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setListViewListener(this);
		errorLayout = (LoadDataErrorLayout) rootView
				.findViewById(R.id.load_data_error_layout);
		actionHelper = new CommentOperator(this);

		emojiLayout = (GameEmojiLayout) rootView
				.findViewById(R.id.postdetail_emojilayout);
		postInfo = (PostBean) getActivity().getIntent().getExtras()
				.get("postinfo");

		emojiLayout.setSendDataListener(this);
		// Registered on the activity and matched by unregisterReceiver in onDestroy.
		commentReceiver = new CommentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("pinglun");
		getActivity().registerReceiver(commentReceiver, filter);
		commentReceiver.setCommentUpdateListener(new CommentUpdateListener() {

			@Override
			public void onCommentUpdate(String type) {
				errorLayout.hide();
				// Only type "1" reloads; any other type only hides the error layout.
				if ("1".equals(type)) {
					if (headView != null) {
						listView.removeHeaderView(headView);
					}
					// Starts paging over; a successful loadComments then moves pageIndex to 2.
					pageIndex = 1;
					loadComments();
				}
			}
		});
		// The cancel, QQ and WEIXIN views of the binding dialog all send their clicks to onClick.
		bindingDialogView = (View) ViewUtil.inflateLayout(getActivity(),
				R.layout.binding_dialog);
		bindingCancelView = (TextView) ViewUtil.findChildView(bindingDialogView, R.id.binding_cancel_tv);
		bindingCancelView.setOnClickListener(this);
		bindingQqView = (TextView) ViewUtil.findChildView(bindingDialogView, R.id.binding_to_qq);
		bindingQqView.setOnClickListener(this);
		bindingWeixinView = (TextView) ViewUtil.findChildView(bindingDialogView, R.id.binding_to_weixin);
		bindingWeixinView.setOnClickListener(this);
		ratingBar = (RatingBar) ViewUtil.findChildView(headView,
				R.id.content_comment_ratingbar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
				// With no stored token the rating bar only shows a toast; otherwise
				// CommentActivity opens with gameId and hub_id.
				if(ValidationUtils.isEmptyValue(PrefsUtils.getString("token"))){
					ToastUtils.showToast(getActivity(), "功能开发中...");
				}else{
					try {
						Bundle bundle=new Bundle();
						bundle.putString("gameId", app.getAppID());
						// hub_id comes from the first of the three checked AppInfo fields that is
						// non-empty, with apkid split on "wandou". For example, two empty flags
						// and apkid "wandou" give "998", and all three empty give "0".
						if(ValidationUtils.isNotEmptyValue(app.getIsBaiduApp())){
							bundle.putString("hub_id", "996");
						}else if(ValidationUtils.isNotEmptyValue(app.getIsTencentApp())){
							bundle.putString("hub_id", "997");
						}else if(ValidationUtils.isNotEmptyValue(app.getApkid())){
							if("wandou".equals(app.getApkid())){
								bundle.putString("hub_id", "998");
							}else{
								bundle.putString("hub_id", "999");
							}
						}else{
							bundle.putString("hub_id", "0");
						}
						AppNavigator.startActivityWithBundle(getActivity(), CommentActivity.class, bundle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Cleared after the first setup in onActivityCreated.
	 */
	boolean firstLoad = true;
	/**
	 * The page number the next request sends: 2 after a successful first load, then one higher
	 * after each successful load-more.
	 */
	int pageIndex = 1;
	private View contentView;
	private int currentPosition;
	private Dialog loginDialog;
	private View bindingDialogView;
	private TextView bindingCancelView;
	private TextView bindingQqView;
	private TextView bindingWeixinView;

	private void loadComments() {
		// Both loaders send the same parameters apart from the page; "xx" takes the current time,
		// so no two requests carry identical parameters.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("crc", PrefsUtils.getString("crc"));
		map.put("catid", "15");
		map.put("page", pageIndex);
		map.put("id", app.getId());
		map.put("xx", System.currentTimeMillis());

		// Failure handling is left to LoadErrorCallback, which is given errorLayout.
		org.xutils.common.Callback.CommonCallback<String> commonCallback = new LoadErrorCallback<String>(
				getActivity(), errorLayout) {

			@Override
			public void onSuccess(String response) {
				// 成功处理
				if (ValidationUtils.isNotEmptyValue(response)) {
					try {
						JSONObject result = new JSONObject(response);
						int error = result.getInt("error");

						// The header is filled and added before the error code is checked, so it
						// shows even when error is non-zero.
						updateHeader(result);
						listView.addHeaderView(headView);
						errorLayout.hide();
						// On success a new adapter built from this page replaces any earlier one,
						// so a reload drops every page appended before.
						if (error == 0) {
							String data = result.getString("data");
							commentList = parseComments(data);

							headView.findViewById(R.id.shafa_linear)
									.setVisibility(View.GONE);
							commentAdapter = new PostListAdapter2(
									getActivity(), commentList);

							commentAdapter.setPosts(commentList);
							commentAdapter.setItemCallback(actionHelper);
							listView.setAdapter(commentAdapter);
							pageIndex = 2;
							// A page of fewer than 10 items is taken as the last. For example, 7
							// items show "no more", while 10 show the normal footer and the next
							// scroll requests page 2.
							if (commentList.size() < 10) {
								listView.getFrooterLayout().showNoMore();
							} else {
								// A reload after a post starts over, so an earlier end is cleared.
								listView.getFrooterLayout().showNormal();
							}
						} else {

							// With a non-zero error code, the adapter is built from whatever
							// commentList holds from an earlier parse, and paging is marked
							// finished.
							commentAdapter = new PostListAdapter2(
									getActivity(), commentList);

							commentAdapter.setPosts(commentList);
							commentAdapter.setItemCallback(actionHelper);
							listView.setAdapter(commentAdapter);
							listView.getFrooterLayout().showNoMore();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

		};
		
		HttpUtil.request(AppConstants.COMMENT_LIST_URL, map,
				commonCallback);

	}

	/**
	 * Sends the same request as loadComments for the current pageIndex and appends the items it
	 * returns.
	 */
	private void loadMoreComments() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("crc", PrefsUtils.getString("crc"));
		map.put("catid", "15");
		map.put("page", pageIndex);
		map.put("id", app.getId());
		map.put("xx", System.currentTimeMillis());
		HttpUtil.request(AppConstants.COMMENT_LIST_URL,
				map, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cancelledException) {
					}

					@Override
					public void onError(Throwable throwable, boolean isOnCallback) {
						// pageIndex is left unchanged, so the next load-more asks for the same
						// page again.
						listView.stopLoadMore();
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(String response) {
						// 成功处理
						if (ValidationUtils.isNotEmptyValue(response)) {
							try {
								JSONObject result = new JSONObject(response);
								int error = result.getInt("error");
								if (error == 0) {
									String data = result.getString("data");
									// commentList now holds just this page, while the adapter
									// keeps every page accumulated so far.
									commentList = parseComments(data);
									commentAdapter.appendPosts(commentList);
									commentAdapter.notifyDataSetChanged();
									listView.stopLoadMore();
									if (commentList.size() < 10) {
										listView.getFrooterLayout().showNoMore();
									}
									// Advances only after a successful parse; for example, a
									// successful load of page 2 sets pageIndex to 3.
									pageIndex = pageIndex + 1;

								} else {
									// A non-zero error code from the server ends paging.
									listView.getFrooterLayout().showNoMore();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

				});

	}

	/**
	 * Builds beans in JSON order. getString throws on any missing key, and the outer catch then
	 * returns only the items parsed before the faulty one.
	 */
	private List<PostBean> parseComments(String json) {
		List<PostBean> list = new ArrayList<PostBean>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				PostBean postBean = new PostBean();
				// Empty values leave the setter uncalled, so the bean keeps its default for that
				// field.
				if (ValidationUtils.isNotEmptyValue(object.getString("id"))) {
					postBean.setId(object.getString("id"));
				}

				if (ValidationUtils.isNotEmptyValue(object.getString("hub_id"))) {
					postBean.setHub_id(object.getString("hub_id"));
				}
				if (ValidationUtils
						.isNotEmptyValue(object.getString("support"))) {
					postBean.setSupport(object.getString("support"));
				}
				if (ValidationUtils
						.isNotEmptyValue(object.getString("content"))) {
					postBean.setContent(object.getString("content"));
				}
				if (ValidationUtils
						.isNotEmptyValue(object.getString("creat_at"))) {
					postBean.setCreat_at(object.getString("creat_at"));
				}
				if (ValidationUtils
						.isNotEmptyValue(object.getString("user_id"))) {

					postBean.setUser_id(object.getString("user_id"));
				}
				if (ValidationUtils.isNotEmptyValue(object
						.getString("user_avatar"))) {
					postBean.setUser_avatar(object.getString("user_avatar"));
				}
				if (ValidationUtils.isNotEmptyValue(object
						.getString("user_nickname"))) {
					postBean.setUser_nickname(object.getString("user_nickname"));
				}
				if (ValidationUtils.isNotEmptyValue(object
						.getString("user_honor"))) {
					postBean.setUser_honor(object.getString("user_honor"));
				}

				// "pic" holds comma-separated URLs; a string of commas alone splits into an empty
				// array and falls to the else branch.
				if (!ValidationUtils.isEmptyValue(object.getString("pic"))) {
					String url = object.getString("pic");

					String[] urlArray = url.split(",");
					if (urlArray.length > 0
							&& !"5".equals(object.getString("hub_id"))) {
						List<String> urlList = Arrays.asList(urlArray);
						// 缩略图地址：去掉扩展名后拼接 200x200.jpg
						List<String> thumlist = new ArrayList<String>();
						String imageString;
						for (int j = 0; j < urlList.size(); j++) {
							String imageUrl = urlList.get(j);
							// Each URL needs a "." or substring throws, and the outer catch then
							// ends the whole parse. For example, "a/b.png" becomes
							// "a/b200x200.jpg".
							int index = imageUrl.lastIndexOf(".");
							String suffix = imageUrl.substring(index);
							imageString = imageUrl.substring(0,
									imageUrl.lastIndexOf("."))
									+ "200x200";
							imageString = imageString + ".jpg";
							thumlist.add(imageString);
						}
						// Full URLs and thumbnail ImageInfo objects are stored in matching order
						// and count.
						postBean.setImageUrls(urlList);
						ArrayList<ImageInfo> datas = new ArrayList<ImageInfo>();

						for (int j = 0; j < thumlist.size(); j++) {
							datas.add(new ImageInfo(thumlist.get(j)));
						}
						postBean.setImages(datas);
					} else {
						// When pic is not used as images, hub_id "15" keeps the whole string as
						// the video URL; other hub_ids drop it.
						if ("5".equals(object.getString("hub_id"))) {
						} else if ("15".equals(object.getString("hub_id"))) {
							postBean.setVedioUrl(url);
						}
					}
				}

				if (ValidationUtils.isNotEmptyValue(object.getString("score"))) {
					postBean.setScore(object.getString("score"));
				}
				if (ValidationUtils.isNotEmptyValue(object
						.getString("replyCount"))) {
					postBean.setReplyCount(object.getString("replyCount"));
				}
				// Unlike the fields above, these are stored even when empty, but a missing key
				// still throws.
				postBean.setMurl(object.getString("murl"));
				postBean.setEquipment(object.getString("equipment"));
				// "comment" is itself a JSON array string, which parseReplies turns into
				// CommentInfo objects.
				postBean.setComments(parseReplies(object.getString("comment")));
				postBean.setUser_gender(object.getString("user_gender"));
				postBean.setUser_honor_icon(object
						.getString("user_honor_icon"));
				postBean.setUser_level_icon(object
						.getString("user_level_icon"));
				postBean.setUser_level(object.getString("user_level"));
				if (!ValidationUtils.isEmptyValue(object
						.getString("pinglunkuang"))) {
					postBean.setPinglunkuang(object.getString("pinglunkuang"));
				}

				// A separate try means a bad "xunzhang" loses only this item's badge list, not the
				// whole parse. For example, [{"url":"u1"},{"url":"u2"}] gives ["u1","u2"].
				try {
					if (!ValidationUtils.isEmptyValue(object
							.getString("xunzhang"))) {

						JSONArray array2 = object.getJSONArray("xunzhang");
						ArrayList<String> listIcon = new ArrayList<String>();
						if (array2.length() > 0) {
							for (int j = 0; j < array2.length(); j++) {
								listIcon.add(array2.getJSONObject(j)
										.getString("url"));
							}
						}
						postBean.setXunzhang(listIcon);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				list.add(postBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * An empty input gives an empty list; as in parseComments, a missing key stops the loop and
	 * returns the replies parsed so far.
	 */
	private List<CommentInfo> parseReplies(String replies) {
		List<CommentInfo> replyList = new ArrayList<CommentInfo>();
		try {
			if (ValidationUtils.isNotEmptyValue(replies)) {
				JSONArray array = new JSONArray(replies);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.get(i);
					CommentInfo reply = new CommentInfo();
					UserInfo userInfo = new UserInfo();
					UserInfo userInfo2 = new UserInfo();
					if (ValidationUtils.isNotEmptyValue(object
							.getString("user_id"))) {
						userInfo.setUserid(object.getString("user_id"));
					}

					if (ValidationUtils.isNotEmptyValue(object
							.getString("user_name"))) {
						userInfo.setNickname(object.getString("user_name"));
						// The replying user is attached only when user_name is non-empty, even if
						// user_id was set.
						reply.setReplyUser(userInfo);
					}

					if (ValidationUtils.isNotEmptyValue(object
							.getString("content"))) {
						reply.setCommentContent(object.getString("content"));
					}
					if (ValidationUtils.isNotEmptyValue(object
							.getString("com_user_id"))) {
						userInfo2.setUserid(object.getString("com_user_id"));

					}
					if (ValidationUtils.isNotEmptyValue(object
							.getString("com_user_name"))) {
						userInfo2.setNickname(object.getString("com_user_name"));
						// A reply with an empty com_user_name gets no reply-to user.
						reply.setReplyToUser(userInfo2);
					}

					if (ValidationUtils.isNotEmptyValue(object.getString("id"))) {
						reply.setCommentId(object.getString("id"));
					}
					if (ValidationUtils.isNotEmptyValue(object
							.getString("comment_id"))) {
						reply.setIsHaveCommentId(object.getString("comment_id"));
					}
					replyList.add(reply);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return replyList;
	}

	/**
	 * Any exception is swallowed, leaving the header views it had not yet reached unchanged. For
	 * example, a commentProgress with only four parts throws before any view is updated.
	 */
	private void updateHeader(JSONObject result) {
		try {
			TextView scoreTextView = (TextView) ViewUtil.findChildView(
					headView, R.id.comment_head_view_score_id);
			float score = 0;
			int[] progress = new int[5];
			if (result != null) {
				// scoreTotalNum,commentPeopleNum,commentProgress
				String totalScore = result.getString("scoreTotalNum")
						.toString();
				// Math.round returns an int, stored as a float, so "4.6" shows as 5.0.
				score = Math.round(Float.valueOf(totalScore));

				commentPeopleNum = result.getInt("commentPeopleNum");
				String[] progressStrings = result.getString("commentProgress")
						.split("\\|");
				for (int i = 0; i < 5; i++) {
					progress[i] = Integer.parseInt(progressStrings[i]);
				}
			}

			ViewUtil.setTextIfChanged(scoreTextView, score);
			ViewUtil.setFormattedText(peopleNumberView,
					R.string.comment_head_comment_people_number,
					commentPeopleNum);

			int[] progressTextViews = new int[] {
					R.id.comment_head_view_progress_layout_one,
					R.id.comment_head_view_progress_layout_two,
					R.id.comment_head_view_progress_layout_three,
					R.id.comment_head_view_progress_layout_four,
					R.id.comment_head_view_progress_layout_five };

			int index = 0;
			for (int pId : progressTextViews) {

				if (index < progress.length) {
					View convertView = (View) ViewUtil.findChildView(headView,
							pId);

					final HoriProgressView percentTextView = (HoriProgressView) ViewUtil
							.findChildView(convertView,
									R.id.comment_head_view_progress_id);

					// A zero share is drawn with progress 1, while its text still shows 0.
					if (progress[index] == 0) {
						percentTextView.setProgress(1);
					} else {
						percentTextView.setProgress(progress[index]);
					}
					TextView progressTextView = (TextView) ViewUtil
							.findChildView(convertView,
									R.id.comment_head_view_percentage_id);
					ViewUtil.setFormattedText(progressTextView,
							R.string.comment_head_percentage_text,
							progress[index]);
				}
				++index;
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onPullRefresh() {
		listView.stopRefresh();// 刷新完成后重置
	}

	@Override
	public void onLoadMore() {
		loadMoreComments();
	}

	@Override
	public void onSend(EditText editText, String content) {
		if (actionHelper != null) {
			actionHelper.sendComment(commentAdapter.getPosts(), content,
					commentTarget);
		}
		onItemAdded(View.GONE, null);
	}

	@Override
	public void onItemUpdated(int position, CommentInfo commentInfo) {
		if (commentInfo != null) {
			commentAdapter.getPosts().get(position).getComments()
					.add(commentInfo);
			// The reply count, read as 0 when empty, is raised by one along with the added reply;
			// position must be a valid index into the adapter's posts.
			String replyCount = commentAdapter.getPosts().get(position).getReplyCount();
			int replies = ValidationUtils.isNotEmptyValue(replyCount) ? Integer.valueOf(replyCount) : 0;
			commentAdapter.getPosts().get(position)
					.setReplyCount(String.valueOf(replies + 1));
			commentAdapter.notifyDataSetChanged();
		}
		// The text and hint are reset even when commentInfo is null.
		emojiLayout.getSendContentEt().setText("");
		emojiLayout.getSendContentEt().setHint(
				getResources().getString(R.string.write_discuss));

	}

	@Override
	public void onNameChanged(int position, String name) {

	}

	@Override
	public void onItemRemoved(String postsId) {

		// Removes only the first post whose id matches; postsId must be non-null because equals is
		// called on it.
		List<PostBean> posts = commentAdapter.getPosts();
		for (int i = 0; i < posts.size(); i++) {
			if (postsId.equals(posts.get(i).getId())) {
				posts.remove(i);
				commentAdapter.notifyDataSetChanged();
				break;
			}
		}

	}
	private ArrayList<String> pendingTags = new ArrayList<>();
	private boolean isFirstPage=true;
	public static boolean isSomethingEnabled = false;
	@Override
	public void onItemAdded(int visibility, ListViewUtil target) {
		// Opening the panel without a token only shows a toast; closing it needs no token, so a
		// touch on the list can always put the panel away.
		if (visibility == View.VISIBLE && ValidationUtils.isEmptyValue(PrefsUtils.getString("token"))) {
			ToastUtils.showToast(getActivity(), "功能开发中...");
		}else{
			// The target is stored for onSend, and scrollToComment measures the row it points at.
			// Opening the panel needs a non-null target, because target.replyUser is read.
			commentTarget = target;
			emojiLayout.setVisibility(visibility);
			scrollToComment(target);
			if (visibility == View.VISIBLE) {
				// 获取焦点
				emojiLayout.getSendContentEt().requestFocus();
				// 设置消息提示
				if (ValidationUtils.isNotEmptyValue(target.replyUser)) {
					emojiLayout.getSendContentEt().setHint(
							"回复：" + target.replyUser.getNickname());
				} else {
					
					emojiLayout.getSendContentEt().setHint(
							getResources().getString(R.string.write_discuss));
				}

				// 显示输入法
				ListViewUtil.showSoftInput(emojiLayout.getSendContentEt());
			} else if (View.GONE == visibility) {
				// 隐藏输入法
				ListViewUtil.hideSoftInput(emojiLayout.getSendContentEt());
				// Closing the panel also discards any text that was not sent.
				emojiLayout.getSendContentEt().getText().clear();
				
			}
		}

	}

	/**
	 * Opens PostsDetailActivity for the clicked row's PostBean, passing its id as "postid" and an
	 * empty "master".
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Object object = adapterView.getItemAtPosition(position);
			if (ValidationUtils.isNotEmptyValue(object)) {
				PostBean postBean = (PostBean) object;
				Intent intent = new Intent(getContext(),
						PostsDetailActivity.class);
				intent.putExtra("postid", postBean.getId());
				intent.putExtra("master", "");
				startActivity(intent);
			}
		}
	};
	TextView titleView2;
	private int replyOffsetBase = 175;
	private int replyOffsetStep = 102;
	/**
	 * Message code 0 shows a delete-failure toast, code 2 a reply-failure toast, and any other
	 * code does nothing.
	 */
	private Handler messageHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtils.showToast(getActivity(), "删除失败，请稍再试");
				break;
			case 2:

				Toast.makeText(getActivity(), "回复失败，请稍候再试！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};
	private boolean hasMore = true;

	/**
	 * Fills offsetHeight with the target row's height, plus the visible header heights when the
	 * target is item 0, and for replies also fills scrollOffset.
	 */
	private void scrollToComment(ListViewUtil target) {
		if (target != null) {
			// Adapter positions are shifted by the header count and then by the first visible
			// position. For example, position 3 with one header and first visible 2 gives child 2.
			int realPosition = target.position + listView.getHeaderViewsCount();
			int firstPosition = listView.getFirstVisiblePosition();
			int headPosition = listView.getHeaderViewsCount();
			View view = listView.getChildAt(realPosition - firstPosition);
			if (view != null) {
				offsetHeight = view.getHeight();
				// 点击的是第一条时，加上可见头部的高度
				if (headPosition > 0 && firstPosition < headPosition
						&& target.position == 0) {
					for (int i = firstPosition; i < headPosition; i++) {
						View headerView = listView.getChildAt(i);
						offsetHeight += headerView.getHeight();
					}
				}
			}
			if (target.actionType == ListViewUtil.ActionType.REPLY) {
				CommentListLayout listLayout = (CommentListLayout) view
						.findViewById(R.id.posts_item_commentListview);
				if (listLayout != null) {
					View rv = listLayout.getChildAt(target.itemIndex);
					if (rv != null) {
						scrollOffset = 0;
						// Walks up from the reply view to the row view, adding parent height minus
						// child bottom plus 48 at each level. For example, a bottom of 300 in a
						// parent 400 high adds 148.
						do {
							int bottom = rv.getBottom();
							View pv = (View) rv.getParent();

							if (pv != null) {
								scrollOffset += pv.getHeight() - bottom
										+ 48;
							}

							rv = pv;
						} while (rv != null && rv != view);
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Matches the registerReceiver call in initViews; both use the same activity.
		getActivity().unregisterReceiver(commentReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The QQ and WEIXIN views start OAuth through UMShareAPI, whose result arrives in
		// authListener; cancel only dismisses loginDialog.
		switch (v.getId()) {
		case R.id.binding_to_qq:
			UMShareAPI.get(getActivity()).doOauthVerify(getActivity(),
					SHARE_MEDIA.QQ, authListener);
			break;
		case R.id.binding_to_weixin:
			UMShareAPI.get(getActivity()).doOauthVerify(getActivity(),
					SHARE_MEDIA.WEIXIN, authListener);
			break;
		case R.id.binding_cancel_tv:
			loginDialog.dismiss();
			break;
		default:
			break;
		}
	}

	String typeId = "1";
	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			loginDialog.dismiss();
			// QQ supplies "uid" with type "2", and WEIXIN supplies "unionid" with type "1"; any
			// other platform passes null for both.
			String token = null, type = null;
			if (SHARE_MEDIA.QQ.equals(platform)) {
				token = data.get("uid");
				type = "2";
			} else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
				token = data.get("unionid");
				type = "1";
			}
			ListViewUtil.bindThirdAccount(getActivity(),"comment",token,type,"15");
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			loginDialog.dismiss();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handed to UMShareAPI so the SDK can complete the OAuth flow started in
		// onClick and call authListener.
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode,
				data);
	}

}
