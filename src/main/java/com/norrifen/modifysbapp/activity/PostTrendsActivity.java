/*
 * Shows a refreshable list of posts for one user, fetched page by page, and lets the user comment
 * on them. onCreate reads the userId and "other" extras, and setupViews uses "other" to pick the
 * request URL and the title before the first load. loadPosts builds a new adapter for page 1 and
 * appends to it for later pages. The emoji bar, the stored replyTarget and commentSender together
 * carry a comment from tapping a post (onItemAdded) through sending it (onSend) to the result
 * (onItemUpdated).
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.PostListAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.CommentInfo;
import com.norrifen.modifysbapp.model.PostBean;
import com.norrifen.modifysbapp.emoji.EmojiLayout;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.CommentOperator;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.JsonParser;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.IconCallback;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人动态
 *
 */
public class PostTrendsActivity extends BannerBaseActivity implements
        View.OnClickListener, EmojiLayout.OnSendListener, IconCallback,
        RefreshListview.RefreshListener {

    /**
     * Read from the "userId" extra and sent as "userid" on every list request.
     */
    private String userId;
    /**
     * Read from the "other" extra. Values "1" to "4" choose the URL and the title; any other value
     * leaves listUrl null.
     */
    private String otherType;
    private String listUrl;
    /**
     * Last page requested. onRefresh resets it to 1 and onLoadMore increments it.
     */
    private int page = 1;
    /**
     * Holds only the items of the latest successful response, not the whole list, which lives in
     * postAdapter.
     */
    private List<PostBean> postList;
    private PostListAdapter postAdapter;
    private RefreshListview refreshListView;
    private PostBean selectedPost;
    private CommentOperator commentSender;
    /**
     * Comment target set by onItemAdded and passed to commentSender on send; null means no target.
     */
    private ListViewUtil replyTarget;
    private EmojiLayout emojiLayout;
    private LoadDataErrorLayout loadErrorLayout;
    /**
     * Time of the last refresh or load-more request, shared by both so that neither can fire
     * within 1000 ms of the other.
     */
    private long lastRequestTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtras() must be non-null here, so the starting intent has to carry extras.
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_post_trends);
        commentSender = new CommentOperator(this);
        userId = getIntent().getExtras().getString("userId");
        otherType = getIntent().getExtras().getString("other");
        // Runs after otherType is read because setupViews branches on it, and before loadPosts
        // because that needs listUrl.
        setupViews();
        setHeadStyle(View.GONE);
        loadPosts(userId, 1);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setupViews() {
        refreshListView = (RefreshListview) findViewById(R.id.post_trends_listview);
        ListViewUtil.initListView(refreshListView);
        refreshListView.setListViewListener(this);
        refreshListView.setOnItemClickListener(itemClickListener);
        loadErrorLayout = (LoadDataErrorLayout) findViewById(R.id.post_trends_load_data_errorlayout);
        emojiLayout = (EmojiLayout) findViewById(R.id.post_trends_emojiLayout);
        emojiLayout.setSendDataListener(this);
        // "1" and "2" use the same URL and differ only in title; the list shown depends on the
        // userid sent.
        if ("1".equals(otherType)) {
            setTitleText("我的帖子");
            listUrl = AppConstants.myCardPath;
        } else if ("2".equals(otherType)) {
            listUrl = AppConstants.myCardPath;
            setTitleText("TA的帖子");
        } else if ("3".equals(otherType)) {
            listUrl = AppConstants.userCardPath;
            setTitleText("收藏的话题");
        } else if ("4".equals(otherType)) {
            listUrl = AppConstants.attentionCardPath;
            setTitleText("好友动态");
        }
        resetHead();
        videoFullContainer = (FrameLayout) findViewById(R.id.video_full_container);
        // While the emoji bar is open, a touch on the list closes the bar and keyboard and is
        // consumed, so it does not also scroll the list or click an item.
        refreshListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    onItemAdded(View.GONE, null);
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onRefresh() {
        // Ignores pulls within one second of the last request. For example, a refresh at t=5000 ms
        // after a load-more at t=4500 ms does nothing.
        if (System.currentTimeMillis() - lastRequestTime > 1000) {
            page = 1;
            loadPosts(userId, 1);
            lastRequestTime = System.currentTimeMillis();
            ListViewUtil.resetListView(refreshListView);
        }
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the request is sent.
        if (System.currentTimeMillis() - lastRequestTime > 1000) {
            // page shadows nothing here; this is the field, and the parameter in loadPosts takes
            // its value.
            page++;
            loadPosts(userId, page);
            lastRequestTime = System.currentTimeMillis();
        }

    }

    /**
     * 发送评论信息
     */
    @Override
    public void onSend(EditText mEditText, String data) {
        // postAdapter must exist, so a send before page 1 has loaded would fail here.
        if (commentSender != null) {
            commentSender
                    .sendComment(postAdapter.getItems(), data, replyTarget);
        }
        // Hides the bar and keyboard and clears replyTarget whether or not a comment was sent.
        onItemAdded(View.GONE, null);
    }

    // 贴子列表项点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Stores the tapped post and opens the detail screen with its id under "postid".
            selectedPost = (PostBean) parent.getItemAtPosition(position);
            Bundle bundle = new Bundle();
            bundle.putString("postid", selectedPost.getId());
            AppNavigator.startActivityWithBundle(
                    PostTrendsActivity.this, PostsDetailActivity.class, bundle);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_back:
                // Hides the keyboard before finishing.
                ListViewUtil.hideSoftInput(emojiLayout.getSendContentEt());
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取动态列表数据
     */
    private void loadPosts(String userId, final int page) {
        // The page parameter is final so the callback can tell a first page from a later one.
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userId);
        map.put("crc", PrefsUtils.getString("crc"));
        map.put("page", page);
        map.put("version", AppConstants.appVersion);
        HttpUtil.request(listUrl, map, new LoadErrorCallback<String>(PostTrendsActivity.this, loadErrorLayout) {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // getString throws if "error" is missing, which lands in the catch and leaves
                    // the list unchanged.
                    String error = object.getString("error");
                    loadErrorLayout.hideError();
                    if ("0".equals(error)) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        postList = JsonParser
                                .parseFeedItems(jsonArray, 3);
                        for (int i = 0; i < postList.size(); i++) {
                            // Clears the top-type flag on every item, so this list shows no item
                            // as pinned.
                            postList.get(i).setToptype("");
                        }
                        // Page 1 replaces the adapter, which drops all earlier pages; later pages
                        // add to the existing one.
                        if (page == 1) {
                            postAdapter = new PostListAdapter(PostTrendsActivity.this);
                            postAdapter.setItems(postList);
                            postAdapter.setCallback(commentSender);
                            refreshListView.setAdapter(postAdapter);
                        } else {
                            postAdapter.appendItems(postList);
                        }
                        // The footer compares the size of this page with 10. Ten items on page 1
                        // show "load more", and three items on page 2 show "no more".
                        if (postList.size() < 10) {
                            refreshListView.getFrooterLayout().showNoMore();
                        } else {
                            refreshListView.getFrooterLayout().showLoadMore();
                        }
                    } else {
                        // On a server error, a list that already has items stops offering more,
                        // and the error layout is shown either way.
                        if (ValidationUtils.isNonEmptyList(postList))
                            refreshListView.getFrooterLayout().showNoMore();
                        loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                    // Because postList holds only the latest page, this shows the empty view
                    // whenever that page parsed to nothing.
                    if (!ValidationUtils.isNonEmptyList(postList))
                        ListViewUtil.showEmptyView(PostTrendsActivity.this, refreshListView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * 评论回调
     */
    @Override
    public void onItemUpdated(int itemPos, CommentInfo commentInfo) {
        if (commentInfo != null) {
            // Adds the new comment to the post at itemPos and raises its reply count by one, for
            // example "4" becomes "5". The stored count must be a numeric string or
            // Integer.valueOf throws.
            postAdapter.getItems().get(itemPos).getComments().add(commentInfo);
            int replyCount = Integer.valueOf(postAdapter.getItems().get(itemPos).getReplyCount());
            postAdapter.getItems().get(itemPos).setReplyCount((replyCount + 1) + "");
            postAdapter.notifyDataSetChanged();
        }
        // The input is cleared and its hint restored even when commentInfo is null.
        emojiLayout.getSendContentEt().setText("");
        emojiLayout.getSendContentEt().setHint(
                (getResources().getString(R.string.write_discuss)));
    }

    @Override
    public void onNameChanged(int itemPos, String newName) {

    }

    /**
     * 删除贴子
     */
    @Override
    public void onItemRemoved(String id) {
        List<PostBean> postItems = postAdapter.getItems();
        for (int i = 0; i < postItems.size(); i++) {
            // Removes only the first item with the matching id, then stops.
            if (id.equals(postItems.get(i).getId())) {
                postItems.remove(i);
                postAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Height of the replied item plus any headers above it, set by scrollToReplyTarget.
     */
    private int replyItemHeight;
    /**
     * Distance from the bottom of the replied comment to the bottom of its list item, set by
     * scrollToReplyTarget.
     */
    private int replyOffset;

    /**
     * 点击贴子评论
     */
    @Override
    public void onItemAdded(int visibility, ListViewUtil replyTarget) {
        // The target is stored before the bar is shown, so onSend replies to it. Passing null
        // clears it.
        this.replyTarget = replyTarget;
        emojiLayout.setVisibility(visibility);
        scrollToReplyTarget(replyTarget);
        if (View.VISIBLE == visibility) {
            emojiLayout.getSendContentEt().requestFocus();
            // With VISIBLE, replyTarget must be non-null because its replyUser is read here. The
            // hint names the replied user, or else falls back to the default text.
            if (ValidationUtils.isNotEmptyValue(PostTrendsActivity.this.replyTarget.replyUser)) {
                emojiLayout.getSendContentEt().setHint(
                        "回复：" + PostTrendsActivity.this.replyTarget.replyUser.getNickname());
            } else {
                emojiLayout.getSendContentEt().setHint(
                        (getResources().getString(R.string.write_discuss)));
            }

            ListViewUtil.showSoftInput(emojiLayout
                    .getSendContentEt());
        } else if (View.GONE == visibility) {
            ListViewUtil
                    .hideSoftInput(emojiLayout.getSendContentEt());
        }
    }

    // 计算被回复条目的高度及回复项相对条目底部的偏移
    private void scrollToReplyTarget(ListViewUtil replyTarget) {
        if (replyTarget != null) {
            // List children cover only visible rows, so the child index is the adapter position
            // (headers plus item position) minus the first visible position. Example: 1 header,
            // first visible 2, item 3 gives child 1+3-2=2. A row off screen gives null and nothing
            // is measured.
            int headerCount = refreshListView.getHeaderViewsCount();
            int itemStartPos = refreshListView.getFirstVisiblePosition();
            View v = refreshListView.getChildAt(headerCount + replyTarget.position - itemStartPos);
            if (v != null) {
                replyItemHeight = v.getHeight();
                // For the first item while headers are still on screen, the visible header heights
                // are added to the item height.
                if (headerCount > 0 && itemStartPos < headerCount && replyTarget.position == 0) {
                    for (int i = itemStartPos; i < headerCount; ++i)
                        replyItemHeight += refreshListView.getChildAt(i - itemStartPos).getHeight();
                }
                if (replyTarget.actionType == ListViewUtil.ActionType.REPLY) {
                    CommentListLayout commentListLayout = (CommentListLayout) v.findViewById(R.id.post_list_item_commentListview);
                    if (commentListLayout != null) {
                        View childView = commentListLayout.getChildAt(replyTarget.itemIndex);
                        if (childView != null) {
                            View lastView;
                            replyOffset = 0;
                            // Walks from the comment view up to the list item and, at each level,
                            // adds the gap between the child's bottom and its parent's height.
                            // Example: a comment with bottom 40 in a list 100 high adds 60; that
                            // list with bottom 300 in an item 320 high adds 20, so replyOffset is
                            // 80.
                            do {
                                int bottom = childView.getBottom();
                                lastView = (View) childView.getParent();
                                if (lastView != null) {
                                    replyOffset += lastView.getHeight() - bottom;
                                }
                                childView = lastView;
                            } while (childView != null && childView != v);
                        }
                    }
                }
            }
        }
    }

    FrameLayout videoFullContainer;
}
