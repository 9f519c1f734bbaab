/*
 * Adapts a list of replies to a post into list rows and handles the taps on each row, so most
 * actions either update the bound ReplyBean in place or go to the CommentOperator listener.
 * getView fills one recycled row from a ReplyBean: author, floor, time, avatar, emoji-rendered
 * text, praise count, images, badge icons and a nested list of comments. A praise tap first writes
 * the reply's ids into shared fields, and sendPraise then reads them. A tap on "check more" calls
 * loadComments, which fetches the next page, appends it to that reply's own comment list and,
 * through scrollToComment, measures the row in the RefreshListview, so setListView must be called
 * first. Delete and reply taps are passed on to the CommentOperator listener.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.ActivityPersonal;
import com.norrifen.modifysbapp.activity.OtherPersonalTrendsActivity;
import com.norrifen.modifysbapp.model.CommentInfo;
import com.norrifen.modifysbapp.model.ReplyBean;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.emoji.EmojiParser;
import com.norrifen.modifysbapp.emoji.EmojiUtils;
import com.norrifen.modifysbapp.util.CommentOperator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.CircleTransform;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.PostGridlayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class PostReplyAdapter extends BaseAdapter {

	private List<ReplyBean> items;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Id of the post's author; a current user equal to it may delete any reply (see the visibility
	 * check in getView).
	 */
	private String postUserId="";
	private RefreshListview listView;
	/**
	 * Topic id sent with delete requests; when it is empty, a delete tap fills it from that
	 * reply's posts id, and the value then stays for later deletes.
	 */
	private String cardId;
	/**
	 * This field and the two beside it are written by the praise tap just before sendPraise reads
	 * them, so each request carries the ids of the reply tapped last.
	 */
	private String postsId;
	private String replyId;
	private String categoryId;
	/**
	 * Read from preferences under "uid" by two of the constructors; compared with reply and
	 * comment user ids to pick the delete icon, avatar navigation and reply taps.
	 */
	private String currentUserId;
	private Dialog deleteDialog;
	/**
	 * Receives delete and reply requests from rows; when null, those taps do nothing.
	 */
	private CommentOperator actionListener;
	private List<CommentInfo> commentList;
	/**
	 * Both this height and replyOffset are written only by scrollToComment.
	 */
	private int listHeight;
	private int replyOffset;
	private String pendingData = "";
	/**
	 * Set to true once a comment page load reaches the server's total_page.
	 */
	private boolean reachedLastPage = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            }
		}
	};

	/**
	 * Leaves items and currentUserId unset, so setItems must supply a list before the adapter is
	 * counted or bound.
	 */
	public PostReplyAdapter(Context context, String topicId) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.cardId = topicId;
	}

	int currentPage=2;
	/**
	 * Last total_page string from any comment load, shared by all rows; it keeps its old value
	 * when a response omits the key.
	 */
	String totalPage;

	public PostReplyAdapter(Context context, String topicId, String postUserId) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.postUserId = postUserId;
		this.cardId = topicId;
		this.currentUserId = PrefsUtils.getString("uid");
	}

	public PostReplyAdapter(Context context, List<ReplyBean> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.currentUserId = PrefsUtils.getString("uid");
	}

	public CommentOperator getActionListener() {
		return actionListener;
	}

	public void setActionListener(CommentOperator actionListener) {
		this.actionListener = actionListener;
	}

	public List<ReplyBean> getItems() {
		return items;
	}

	/**
	 * A null list is ignored and the previous one kept; a non-null list is stored by reference, so
	 * later appends change the caller's list.
	 */
	public void setItems(List<ReplyBean> items) {
		if (items != null) {
			this.items = items;
		}
	}

	/**
	 * Adds to the current list in place, so items must already be set.
	 */
	public void appendItems(List<ReplyBean> replies) {
		items.addAll(replies);
		notifyDataSetChanged();
	}

	public RefreshListview getListView() {
		return listView;
	}

	public void setListView(RefreshListview listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int index) {

		return items.get(index);
	}

	@Override
	public long getItemId(int index) {

		// The id is just the position, so it changes when rows are removed.
		return index;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder viewHolder;
		if (v == null) {
			// Inflated once per recycled view; later binds reuse the holder found in the view's
			// tag.
			v = inflater.inflate(R.layout.posts_detail_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView) v
					.findViewById(R.id.posts_item_nameTv);
            viewHolder.floorTv = (TextView) v.findViewById(R.id.floor);
			viewHolder.clientTv = (TextView) v
					.findViewById(R.id.posts_item_clientTv);
			viewHolder.dateTv = (TextView) v
					.findViewById(R.id.posts_item_dateTv);
			viewHolder.userIcon = (ImageView) v
					.findViewById(R.id.posts_item_userIcon);
			viewHolder.contentTv = (TextView) v
					.findViewById(R.id.posts_item_contentTv);
			viewHolder.praiseNumTv = (TextView) v
					.findViewById(R.id.posts_item_praisenumTv);
			viewHolder.praiseIcon = (ImageView) v
					.findViewById(R.id.posts_item_praiseIv);
			viewHolder.praiseLayout = (LinearLayout) v
					.findViewById(R.id.posts_praise_layout);
			viewHolder.gridLayout = (PostGridlayout) v
					.findViewById(R.id.posts_item_mygridlayout);
			viewHolder.moreIcon = (ImageView) v
					.findViewById(R.id.posts_item_moreIv);
			viewHolder.commentListView = (CommentListLayout) v
					.findViewById(R.id.posts_item_commentListview);
			viewHolder.checkMoreTv = (TextView) v
					.findViewById(R.id.posts_item_checkmoreTv);
			viewHolder.checkMoreTv.setVisibility(View.GONE);
			// Each inflated row owns one CommentListAdapter, reused for whichever reply the row
			// shows next.
			viewHolder.commentAdapter = new CommentListAdapter(context);
			viewHolder.commentListView.setAdapter(viewHolder.commentAdapter);
			viewHolder.editIcon= (ImageView) v.findViewById(R.id.posts_item_editiv);
			viewHolder.deleteIcon = (ImageView) v
					.findViewById(R.id.posts_item_delete);
			viewHolder.divider=  v.findViewById(R.id.aaaaaa);
            viewHolder.levelIcon= (ImageView) v.findViewById(R.id.post_item_level_iv);
            viewHolder.genderIcon = (ImageView) v.findViewById(R.id.posts_item_gender_iv);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		final ReplyBean reply = items.get(position);
		viewHolder.nameTv.setTag(reply.getReplyUserName());
		// The tag is set just above, so this always holds, and a null name clears the recycled
		// row's previous name and colour.
		if (viewHolder.nameTv.getTag() == null
				|| viewHolder.nameTv.getTag().equals(
						reply.getReplyUserName())) {
			// The user id "1" is shown in red and, on avatar tap, opens no profile.
			if ("1".equals(reply.getReplyUserid())) {
				viewHolder.nameTv.setTextColor(context.getResources()
						.getColor(R.color.red));
			} else {
				viewHolder.nameTv.setTextColor(context.getResources()
						.getColor(R.color.black_555555));
			}
			viewHolder.nameTv.setText(reply.getReplyUserName());
		}
		viewHolder.clientTv.setText(reply.getReplyClient());

		// Hidden when the floor is empty, so a recycled row doesn't keep another reply's floor.
		if(ValidationUtils.isEmptyValue(reply.getFloor())){
			viewHolder.floorTv.setVisibility(View.GONE);
		}else{
			viewHolder.floorTv.setText(reply.getFloor()+"楼");
			viewHolder.floorTv.setVisibility(View.VISIBLE);
		}
		viewHolder.dateTv.setText(ListViewUtil.formatTime(reply.getReplyTime()));
		// 头像
		Glide.with(context).load(reply.getReplyUserIcon())
				.bitmapTransform(new CircleTransform(context))
				.placeholder(R.drawable.gray_circle)
				.error(R.drawable.gray_circle).into(viewHolder.userIcon);


		String contentCheckEmail = reply.getReplyContent();

		// Two passes: the parser rewrites the raw text first, then buildEmojiText turns the result
		// into a spannable with emoji.
		String content = EmojiParser.getInstance(context).parse(contentCheckEmail);
        SpannableString spannableString = EmojiUtils.buildEmojiText(context, content);
        viewHolder.contentTv.setText(spannableString);


		viewHolder.praiseNumTv.setText(reply.getReplyPraisenum());
		// The honor badge goes into the view held as editIcon; each badge is hidden when its URL
		// is empty so recycled rows drop old badges.
		if (ValidationUtils.isNotEmptyValue(reply.getHonor_icon())){

            viewHolder.editIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(reply.getHonor_icon()).error(R.drawable.gray_bg).into(viewHolder.editIcon);

        } else {
            viewHolder.editIcon.setVisibility(View.GONE);
        }
        if (ValidationUtils.isNotEmptyValue(reply.getLevel_icon())){

            viewHolder.levelIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(reply.getLevel_icon()).error(R.drawable.gray_bg).into(viewHolder.levelIcon);

        } else {
            viewHolder.levelIcon.setVisibility(View.GONE);
        }
		// Final copy of the holder so the click listeners below can reach this row's views.
		final ViewHolder finalHolder = viewHolder;
		viewHolder.praiseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first praise counts: isClick stays on the ReplyBean, so the state
				// survives rebinding and scrolling.
				if(reply.isClick()==false)
				{
					// Copied into shared fields because sendPraise takes no arguments.
					replyId = items.get(position).getReplyid();
					categoryId= items.get(position).getCategoryId();
					postsId = items.get(position).getPostsId();
					if(!ValidationUtils.isEmptyValue(replyId)){
						finalHolder.praiseIcon
								.setBackgroundResource(R.drawable.praise_secleted);
						// The count must parse as an integer; for example "4" becomes "5", and
						// text that is not a number throws NumberFormatException here.
						String praiseCount = ""
								+ (Integer.valueOf(reply.getReplyPraisenum()) + 1);
						finalHolder.praiseNumTv.setText(praiseCount);
						reply.setReplyPraisenum(praiseCount);
						reply.setClick(true);
						finalHolder.praiseLayout.setClickable(false);
						sendPraise();
					}else{
						finalHolder.praiseIcon
								.setBackgroundResource(R.drawable.praise_secleted);
						finalHolder.praiseNumTv.setText("1");
						reply.setClick(true);
						finalHolder.praiseLayout.setClickable(false);
					}
				}
			}
		});

		viewHolder.userIcon.setOnClickListener(new OnClickListener() {

			@Override public void onClick(View view) {
				// Navigation needs both the reply's user id and a logged-in user; a tap on one's
				// own avatar opens the personal centre, and any other user except "1" opens that
				// user's page.
				if (items.get(position).getReplyUserid() != null && ValidationUtils.isNotEmptyValue(currentUserId)) {
					if (items.get(position).getReplyUserid().equals(currentUserId)) {
						Intent intent = new Intent(context,
								ActivityPersonal.class);// 跳转到个人中心
						context.startActivity(intent);
					} else if (!"1".equals(items.get(position).getReplyUserid())){
						Intent intent = new Intent(context,
								OtherPersonalTrendsActivity.class);// 跳转他人中心
						intent.putExtra("userid", items.get(position).getReplyUserid());
						context.startActivity(intent);
					}
				}
			}
		});


		// Restores the praise icon from the bean on every bind, since the view may have shown
		// another reply.
		if (reply.isClick()) {
			viewHolder.praiseIcon
					.setBackgroundResource(R.drawable.praise_secleted);
		} else {
			viewHolder.praiseIcon
					.setBackgroundResource(R.drawable.praise_unsecleted);
		}
		if (ValidationUtils.isNotEmptyValue(items.get(position).getImageurls())) {
		    
		    items.get(position).getImages();
		    
			viewHolder.gridLayout.setVisibility(View.VISIBLE);
			viewHolder.gridLayout.setImagesData(items.get(position).getImages());
		} else {
			viewHolder.gridLayout.setVisibility(View.GONE);
		}
        // Opens a preview of this reply's image URLs at the tapped index; the listener's own
        // position parameter hides the row position.
        viewHolder.gridLayout.setMonItemClickListerner(new PostGridlayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ListViewUtil.showImagePreview(context, position, reply.getImageurls());
            }
        });
		// The delete icon appears for the reply's author or the post's author; the more icon is
		// hidden in both cases.
		if (currentUserId.equals(items.get(position).getReplyUserid())||currentUserId.equals(postUserId)) {
			viewHolder.deleteIcon.setVisibility(View.VISIBLE);
			viewHolder.moreIcon.setVisibility(View.GONE);
		} else {
			viewHolder.deleteIcon.setVisibility(View.GONE);
			viewHolder.moreIcon.setVisibility(View.GONE);
		}

		viewHolder.deleteIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ValidationUtils.isEmptyValue(cardId)) {
					cardId = reply.getPostsId();
				}
				// The dialog only confirms; the actual delete is left to actionListener.
				deleteDialog = showDeleteDialog(context, position, reply.getReplyid() );
			}
		});

		viewHolder.moreIcon.setOnClickListener(new OnClickListener() {

			@Override public void onClick(View v) {
			}
		});

		// The reply count must parse as an integer; "check more" appears above 10, matching the
		// ten-per-page paging in loadComments, so a count of 23 shows it and 10 does not.
		if (ValidationUtils.isNotEmptyValue(reply.getReplyCount())) {
            final List<CommentInfo> commentBeans = reply.getCommentBeans();
			if (Integer.valueOf(reply.getReplyCount()) >= 0) {
				if ((Integer.valueOf(reply.getReplyCount()) > 10)) {
					viewHolder.checkMoreTv.setVisibility(View.VISIBLE);
				} else {
					viewHolder.checkMoreTv.setVisibility(View.GONE);
				}

				if (commentBeans != null && commentBeans.size() > 0) {
					viewHolder.divider.setVisibility(View.VISIBLE);
					viewHolder.commentListView.setItemClickListener(new CommentListLayout.ItemClickListener() {
                        @Override
                        public void onItemClick(int childPosition) {
                            CommentInfo comment = commentBeans.get(childPosition);
                            // A comment with no reply user is ignored. Tapping
                            // someone else's comment asks the listener to start a reply to that
                            // user. Tapping one's own comment does nothing.
                            if (comment.getReplyUser() != null && !currentUserId.equals(comment.getReplyUser().getUserid())) {
                                if (actionListener != null) {
									ListViewUtil operation = new ListViewUtil();
									operation.position = position;
									operation.itemIndex = childPosition;
									operation.actionType = ListViewUtil.ActionType.REPLY;
									operation.replyUser = comment.getReplyUser();
									actionListener.notifyResult(operation);
								}
                            }
                        }
                    });

					viewHolder.commentListView
							.setItemLongClickListener(new CommentListLayout.ItemLongClickListener() {

								@Override
								public void onItemLongClick(
										int childPosition) {

								}
							});
				} else {
                    viewHolder.divider.setVisibility(View.GONE);
                    viewHolder.commentListView.setVisibility(View.GONE);
                }

				// The adapter gets the reply's own list object, which loadComments later appends
				// to, so a refresh shows new pages without another setComments call.
				viewHolder.commentAdapter.setComments(commentBeans);
				viewHolder.commentAdapter.refresh();
				viewHolder.commentListView.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.commentListView.setVisibility(View.GONE);
			viewHolder.checkMoreTv.setVisibility(View.GONE);
		}
		// The tag holds the reply's comment list so a pending load can tell, by identity, whether
		// this row still shows the same reply.
		viewHolder.commentListView.setTag(reply.getCommentBeans());

		viewHolder.checkMoreTv.setOnClickListener(new OnClickListener() {

			@Override public void onClick(View v) {
				finalHolder.commentListView.setTag(reply.getCommentBeans());
				if(finalHolder.commentListView.getTag() != null
                        && finalHolder.commentListView.getTag().equals(reply.getCommentBeans())){
				    // Passes the row's holder and position so the callback can update this row and
				    // measure it.
				    loadComments(reply.getReplyid(),finalHolder,position,reply);
				}
			}
		});

		return v;
	}




	/**
	 * Posts the posts, category and reply ids; the server's "error" field "0" is only logged as
	 * success, and a failed request leaves the raised local count unchanged.
	 */
	private void sendPraise() {
		Map<String, Object> params = new HashMap<>();
		params.put("id", postsId);
		params.put("catid", categoryId);
		params.put("reply", replyId);
        HttpUtil.post(AppConstants.cardDiggPath,params,new Callback.CommonCallback<String>() {

            @Override public void onSuccess(String result) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					String isSuccess = json.getString("error");
					if ("0".equals(isSuccess)) {
						Log.i("zan","success");

					} else {
						Log.e("zan","error");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }

            @Override public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override public void onCancelled(Callback.CancelledException cex) {

            }

            @Override public void onFinished() {

            }
        });

	}

	/**
	 * Shows a non-cancelable confirmation dialog; both buttons dismiss it, and confirm passes the
	 * position, current cardId and reply id to actionListener.deleteComment.
	 */
	private Dialog showDeleteDialog(
			final Context context, final int position,final String commentId) {
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.delete_zone_posts, null);
		TextView cancelTv = (TextView) dialogView
				.findViewById(R.id.delete_posts_cancelTv);
		TextView sureTv = (TextView) dialogView
				.findViewById(R.id.delete_posts_sureTv);
		TextView contentTv = (TextView) dialogView
				.findViewById(R.id.delete_posts_Tv);
		final Dialog dialog = new Dialog(context,
				R.style.recommend_isntall_style);
		dialog.setCancelable(false);
        dialog.show();
		contentTv.setText("您确定要删除该条评论吗？");
		// Content is attached after show(), sized to full width and wrapped height.
		dialog.addContentView(dialogView, new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sureTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(actionListener!=null){
					actionListener.deleteComment(position,cardId,commentId);
				}
			}
		});
		return dialog;
	}

	/**
	 * Caches the row's views in the view tag so rebinding skips findViewById.
	 */
	class ViewHolder {
		ImageView userIcon;
		TextView nameTv;
		TextView clientTv;
		TextView dateTv;
		TextView contentTv;
		ImageView praiseIcon;
		TextView praiseNumTv;
		LinearLayout praiseLayout;
        PostGridlayout gridLayout;
		ImageView moreIcon;
		CommentListLayout commentListView;
		TextView checkMoreTv;
		public CommentListAdapter commentAdapter;
		private ImageView deleteIcon;
		ImageView editIcon;
		View divider;
        TextView floorTv;
        ImageView levelIcon,genderIcon;
	}

    /**
     * Requests the next page of nested comments for one reply: the page after the ten-comment
     * pages that reply already shows, so each reply keeps its own place.
     */
    private void  loadComments(String id, final ViewHolder finalViewHolder, final int position, final ReplyBean reply) {


		Map<String, Object> params = new HashMap<>();
		params.put("id", id);
		// Page size is 10, so 10 loaded comments ask for page 2 and 20 ask for page 3.
		final int page = reply.getCommentBeans().size() / 10 + 1;
		params.put("page", page);
		HttpUtil.post(AppConstants.cardCommentListPath, params, new Callback.CommonCallback<String>() {
			@Override public void onSuccess(String result) {
				if(ValidationUtils.isNotEmptyValue(result)){
					try {
						JSONObject json = new JSONObject(result);
						String data = json.getString("data");
						int error = json.getInt("error");
						// total_page is required below: if no response has ever set it,
						// Integer.valueOf fails on the null value.
						if(!json.isNull("total_page"))
							totalPage = json.getString("total_page");
                        if (error ==0) {
							List<CommentInfo>  commentInfo = parseComments(data);

							ListViewUtil scrollTarget = new ListViewUtil();
							scrollTarget.position = position;
							// The target index is the last comment before the append, because
							// scrollToComment runs before addAll.
							scrollTarget.itemIndex = reply.getCommentBeans().size() - 1;
							scrollTarget.actionType = ListViewUtil.ActionType.REPLY;
							scrollToComment(scrollTarget);

							// Appends to the list the row's adapter already holds, so refresh()
							// alone shows the new comments.
							reply.getCommentBeans().addAll(commentInfo);
							finalViewHolder.commentAdapter.refresh();

							// Identity comparison with the tag; the row may have been recycled for
							// another reply while the request was pending, and then its "check
							// more" button is left alone.
							boolean sameRow = finalViewHolder.commentListView.getTag() == reply.getCommentBeans();
							// For example, page 3 with total_page "3" is the last page and hides
							// the button; page 2 of 3 keeps it visible.
							if (page >= Integer.valueOf(totalPage)) {
								// 到达最后一页
								if (sameRow) {
									finalViewHolder.checkMoreTv.setVisibility(View.GONE);
								}
								reachedLastPage = true;
							} else if (sameRow) {
								finalViewHolder.checkMoreTv.setVisibility(View.VISIBLE);
							}
						} else {
                            finalViewHolder.checkMoreTv.setVisibility(View.GONE);
                        }

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override public void onCancelled(Callback.CancelledException cex) {

			}

			@Override public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override public void onFinished() {

			}
		});

    }

    /**
     * Builds CommentInfo objects from a JSON array string; an empty string gives an empty list.
     */
    private List<CommentInfo> parseComments(String data) {
        List<CommentInfo> commentBeans =  new ArrayList<>();
        try {
			if(ValidationUtils.isNotEmptyValue(data)){
				JSONArray lists = new JSONArray(data);
				for (int i = 0; i < lists.length() ; i++) {

					JSONObject commentJson = (JSONObject) lists.get(i);

					CommentInfo commentInfo = new CommentInfo();
					UserInfo userInfo = new UserInfo();
					UserInfo replyUserInfo = new UserInfo();
					// getString throws when a key is missing, and the catch is outside the loop,
					// so parsing stops there and keeps only the comments added before the failing
					// one.
					if (ValidationUtils.isNotEmptyValue(commentJson.getString("user_id"))) {
						userInfo.setUserid(commentJson.getString("user_id"));
					}
					if (ValidationUtils.isNotEmptyValue(commentJson.getString("nickname"))) {
						userInfo.setNickname( commentJson.getString("nickname"));
						// The reply user is set only when a nickname is present; without one it
						// stays null, and taps on that comment are ignored in getView.
						commentInfo.setReplyUser(userInfo);
					}

					if (ValidationUtils.isNotEmptyValue(commentJson.getString("content"))) {
						commentInfo.setCommentContent(commentJson.getString("content"));
					}

					if (ValidationUtils.isNotEmptyValue(commentJson.getString("com_user_id"))) {
						replyUserInfo.setUserid(commentJson.getString("com_user_id"));
					}
					if (ValidationUtils.isNotEmptyValue(commentJson.getString("com_user_name"))) {
						replyUserInfo.setNickname(commentJson.getString("com_user_name"));
						commentInfo.setReplyToUser(replyUserInfo);
					}

					if (ValidationUtils.isNotEmptyValue(commentJson.getString("id"))) {
						commentInfo.setCommentId(commentJson.getString("id"));
					}

					commentBeans.add(commentInfo);

				}
			}

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commentBeans;
    }

    /**
     * Measures the row for an item and the space below the target comment, storing them in
     * listHeight and replyOffset.
     */
    private void scrollToComment(ListViewUtil operatorData) {

        if (operatorData != null) {
            int headsize = listView.getHeaderViewsCount();
            int lastV = listView.getFirstVisiblePosition();
            // 处理整个ListView的高度
            View currentItemView = listView.getChildAt(operatorData.position + headsize - lastV);
            if (currentItemView != null) {
                listHeight = currentItemView.getHeight();
                // For the first row, the heights of any headers still on screen are added to the
                // row's height.
                if (headsize > 0 && lastV < headsize && operatorData.position == 0) {
                    for (int index = lastV; index < headsize; index++) {
                        View child = listView.getChildAt(index - lastV);
                        listHeight += child.getHeight();
                    }
                }
            }

            // 处理回复评论区域的高度
            if (operatorData.actionType == ListViewUtil.ActionType.REPLY && currentItemView != null) {
                CommentListLayout commentGroup = (CommentListLayout) currentItemView.findViewById(R.id.posts_item_commentListview);

				if(commentGroup!=null){
					View replyView = commentGroup.getChildAt(operatorData.itemIndex);
					if (replyView != null) {
						replyOffset = 0;
						// Walks up from the comment view to the row, adding at each level the gap
						// between the view's bottom and its parent's height, which gives the
						// distance from the comment's bottom to the row's bottom.
						do {
							int replyViewTop = replyView.getBottom();
							View parent = (View) replyView.getParent();
							if (parent != null) {
								replyOffset += parent.getHeight() - replyViewTop;
							}
							replyView = parent;
						} while (replyView != null && replyView != currentItemView);
					}
				}

            }
        }
    }

	/**
	 * Sends a delete for one comment, with is_delete set to 2; when "error" is 0 it shows the
	 * server's message, removes the item at position and refreshes; otherwise it only shows the
	 * message.
	 */
	private void deleteComment(final int position, String cardId, String commentId){
		Map<String,Object> params = new HashMap<>();
		params.put("card_id",cardId);
		params.put("user_id", currentUserId);
		params.put("is_delete", 2);
		params.put("comment_id", commentId);
		HttpUtil.post(AppConstants.deleteCardCommentPath, params, new Callback.CommonCallback<String>() {
			@Override public void onSuccess(String result) {

					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("error");
						if (status==0) {
							ToastUtils.showToast(context,jsonObject.getString("msg"));
							items.remove(position);
							notifyDataSetChanged();
						} else{
							ToastUtils.showToast(context,jsonObject.getString("msg"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

			}

			@Override public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override public void onCancelled(Callback.CancelledException cex) {

			}

			@Override public void onFinished() {

			}
		});
    }
}
