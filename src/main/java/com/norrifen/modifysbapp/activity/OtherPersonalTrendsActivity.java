/*
 * Shows another user's profile page: a list header with their profile, their games and their
 * posts, plus an emoji input bar for commenting on those posts. onCreate reads the viewer's uid
 * from preferences and the target "userid" from the intent, builds the views in initViews, then
 * calls loadUserData. loadUserData fetches the user, game and card arrays in one request and, when
 * error is "0", fills the header through bindProfile and installs a new PostListAdapter. The
 * adapter and the IconCallback methods share the adapter's item list and replyTarget. The follow
 * and unfollow requests update the fans counter locally without reloading.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.PostListAdapter;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.emoji.EmojiLayout;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.CommentInfo;
import com.norrifen.modifysbapp.model.PostBean;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.CommentOperator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.IconCallback;
import com.norrifen.modifysbapp.util.JsonParser;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CircleTransform;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.GridHorizontalScrollView;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 显示游戏列表  <br>
 * onCreate 设置数据 调用 loadUserData() <br>
 * loadUserData 加载数据 <br>
 * bindProfile 设置用户数据 <br>
 * initViews 初始化view 给帖子列表绑定监听 <br>
 * 表情layout OnSendListener 发送监听 发送 调用 CommentOperator类 的 sendComment 发评论
 */
public class OtherPersonalTrendsActivity extends Activity implements View.OnClickListener, EmojiLayout.OnSendListener, IconCallback {

    /**
     * Stays null until the first successful load; the follow button in onClick checks for null
     * before using it.
     */
    private UserInfo userProfile;
    private ImageView emptyImage;
    private LinearLayout gameTitleLayout;
    private View headerView;
    private GridHorizontalScrollView gameGrid;
    private View personalHeadView;
    private ImageView avatarView;
    private TextView fansCountText;
    private TextView attentionCountText;
    private TextView postCountText;
    private TextView nickNameText;
    private ImageView genderView;
    private ImageView honorView;
    private TextView signText;
    private ImageView attentionView;
    private ImageView levelView;
    private ImageView backButton;
    private RefreshListview listView;
    private LoadDataErrorLayout errorLayout;
    private PostListAdapter adapter;
    private EmojiLayout emojiLayout;
    private String auxTextOne;
    private String auxTextTwo;
    /**
     * Height of the list row being replied to, written by scrollToReply; when replying to the
     * first post it also includes the visible header rows.
     */
    private int itemHeight;
    private List<PostBean> cards;
    private List<AppInfo> gameList;
    private String userId;
    private String myUserId;
    /**
     * The post opened by the last list item click.
     */
    private PostBean selectedCard;
    /**
     * Set by onItemAdded and passed to sendComment in onSend; onSend then clears it to null
     * through onItemAdded(View.GONE, null).
     */
    private ListViewUtil replyTarget;
    /**
     * Vertical distance from the bottom of the targeted comment to the bottom of its list row,
     * summed by scrollToReply.
     */
    private int replyOffset;
    private int pageNumber = 1;
    /**
     * Stays true until a load returns at least one game; loadUserData reads it to decide whether
     * to hide emptyImage.
     */
    boolean noGames = true;
    /**
     * Created in onCreate with this activity as its argument, and handed to each new adapter as
     * its callback.
     */
    private CommentOperator commentSender;


    // 设置CommentInfo
    @Override
    public void onItemUpdated(int parentPosition, CommentInfo commentInfo) {
        // parentPosition indexes the adapter's item list, which does not count the list header.
        // The new comment is appended and the reply count string goes up by one, for example "3"
        // becomes "4". A non-numeric count makes Integer.valueOf throw.
        if (null != commentInfo) {
            this.adapter.getItems().get(parentPosition).getComments().add(commentInfo);
            int replyCount = Integer.valueOf(this.adapter.getItems().get(parentPosition).getReplyCount());
            this.adapter.getItems().get(parentPosition).setReplyCount(String.valueOf(replyCount + 1));
            adapter.notifyDataSetChanged();
        }
        // The input is cleared and the default hint restored even when commentInfo is null.
        emojiLayout.getSendContentEt().setText("");
        emojiLayout.getSendContentEt().setHint(getResources().getString(R.string.write_discuss));
    }

    @Override
    public void onNameChanged(int parentPosition, String userName) {

    }

    @Override
    public void onItemRemoved(final String id) {
        // Only the first post whose id matches is removed, because the loop breaks after one
        // removal. A null id throws on equals.
        List<PostBean> list = adapter.getItems();
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).getId())) {
                list.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onItemAdded(int visibility, ListViewUtil util) {
        // replyTarget is stored before scrollToReply reads it. When closing with a null util,
        // scrollToReply does nothing.
        this.replyTarget = util;
        // visibility is a View visibility constant. View.VISIBLE opens the input bar, while
        // View.GONE closes it.
        this.emojiLayout.setVisibility(visibility);
        scrollToReply(this.replyTarget);
        if (visibility == View.VISIBLE) {
            emojiLayout.getSendContentEt().requestFocus();
            // When VISIBLE, replyTarget must not be null here. The hint names the user being
            // replied to, for example "回复：Tom", or falls back to the default discussion hint.
            if (ValidationUtils.isNotEmptyValue(this.replyTarget.replyUser)) {
                this.emojiLayout.getSendContentEt().setHint("回复：" + this.replyTarget.replyUser.getNickname());
            } else {
                this.emojiLayout.getSendContentEt().setHint(getResources().getString(R.string.write_discuss));
            }
            ListViewUtil.showKeyboard(this.emojiLayout.getSendContentEt());
        } else if (View.GONE == visibility) {
            ListViewUtil.hideKeyboard(this.emojiLayout.getSendContentEt());
        }
    }

    @Override
    public void onSend(EditText sendContentEt, String imageUrl) {
        if (this.commentSender != null) {
            // Hands the whole post list, the chosen image URL and the current reply target to the
            // sender. The text to send is not passed here.
            this.commentSender.sendComment(this.adapter.getItems(), imageUrl, replyTarget);
        }
        // Sending always closes the input bar and keyboard and drops the reply target, even when
        // no sender exists.
        onItemAdded(View.GONE, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_trends);
        commentSender = new CommentOperator(this);
        // The viewer's own id. It is sent as "myid" when loading and as "userId" in follow
        // requests.
        myUserId = PrefsUtils.getString("uid");
        // The activity requires an extras bundle; starting it without one throws here.
        userId = getIntent().getExtras().getString("userid");
        // initViews must run first because the request callbacks write straight into the view
        // fields it sets.
        initViews();
        loadUserData();
    }

    // 判断userId是否为空 不为空时加载用户数据
    private void loadUserData() {
        // With an empty target id no request is made, and the header stays unfilled.
        if (!ValidationUtils.isEmptyValue(userId)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userid", userId);
            params.put("myid", myUserId);
            params.put("version", AppConstants.appVersion);
            // onError and onCancelled are empty, so a network failure leaves the page as it is and
            // does not show errorLayout.
            HttpUtil.fetch("/index.php?m=vqsNew&c=user&a=user_game", params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onSuccess(String result) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        String error = jsonObject.getString("error");
                        // errorLayout is hidden as soon as the response parses and has an "error"
                        // key, before the value is checked.
                        errorLayout.hide();
                        if ("0".equals(error)) {
                            // Every key below is read with getString or getJSONArray. A missing
                            // key throws JSONException, which the catch at the end swallows, so
                            // the rest of the page is not filled.
                            JSONObject userJson = jsonObject.getJSONObject("user");
                            JSONArray gameArray = jsonObject.getJSONArray("game");
                            userProfile = new UserInfo();
                            userProfile.setUserid(userJson.getString("userid"));
                            userProfile.setNickname(userJson.getString("nickname"));
                            userProfile.setAmount(userJson.getString("amount"));
                            userProfile.setAttentionCount(userJson.getString("attentionCount"));
                            userProfile.setAvatar(userJson.getString("avatar"));
                            userProfile.setBackpic(userJson.getString("backpic"));
                            userProfile.setCard_num(userJson.getString("card_num"));
                            userProfile.setCollectionGames(userJson.getString("CollectionGames"));
                            userProfile.setFansCount(userJson.getString("fansCount"));
                            userProfile.setGender(userJson.getString("gender"));
                            userProfile.setHonor(userJson.getString("honor"));
                            userProfile.setIs_attention(userJson.getString("is_attention"));
                            userProfile.setPoint(userJson.getString("point"));
                            userProfile.setSign(userJson.getString("sign"));
                            userProfile.setHonor_icon(userJson.getString("honor_icon"));
                            userProfile.setLevel_icon(userJson.getString("level_icon"));
                            // The header is bound before the games and posts are parsed, so
                            // profile fields still show if a later step throws.
                            bindProfile();
                            // fastjson maps the raw "game" array onto AppInfo objects.
                            gameList = JSON.parseArray(gameArray.toString(),
                                    AppInfo.class);
                            // An empty game array hides the games title row; otherwise the
                            // horizontal grid gets the list and this activity.
                            if (gameList.size() <= 0) {
                                gameTitleLayout.setVisibility(View.GONE);
                                noGames = true;
                            } else {
                                noGames = false;
                                gameTitleLayout.setVisibility(View.VISIBLE);
                                gameGrid.setData(gameList, OtherPersonalTrendsActivity.this);
                            }
                            JSONArray cardArray = jsonObject.getJSONArray("card");
                            cards = JsonParser.parseFeedItems(cardArray, 2);
                            // A card's toptype is blanked when it equals the previous card's, so a
                            // run shows its label only once. Example: "A","A","B" becomes
                            // "A","","B". lastTopType is never reset, so a later load continues
                            // from the last value.
                            for (int i = 0; i < cards.size(); i++) {
                                if (cards.get(i).getToptype().equals(lastTopType)) {
                                    cards.get(i).setToptype("");
                                } else {
                                    lastTopType = cards.get(i).getToptype();
                                }
                            }
                            // emptyImage is hidden when there are games or posts; with neither, it
                            // keeps its layout visibility.
                            if (!noGames) {
                                emptyImage.setVisibility(View.GONE);
                            } else {
                                if (cards.size() > 0) {
                                    emptyImage.setVisibility(View.GONE);
                                }
                            }
                            // Each successful load builds a new adapter. Until then adapter is
                            // null, and the IconCallback methods that use it would throw.
                            adapter = new PostListAdapter(OtherPersonalTrendsActivity.this);
                            adapter.setItems(cards);
                            adapter.setCallback(commentSender);
                            listView.setAdapter(adapter);
                            // Hides the list footer after the posts are shown.
                            listView.getFrooterLayout().hide();
                        } else {
                            errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Last non-blank toptype seen while loading cards. It is used only by the dedupe loop in
     * loadUserData.
     */
    String lastTopType = "";

    // 绑定用户数据
    @SuppressWarnings("deprecation")
    public void bindProfile() {
        try {
            // A null nickname shows a fixed placeholder name.
            if (null != userProfile.getNickname()) {
                nickNameText.setText(userProfile.getNickname());
            } else {
                nickNameText.setText("无名氏");
            }
            // The honor row is hidden when the honor value is empty; otherwise the honor icon URL
            // is loaded, with a gray image on error.
            if (ValidationUtils.isEmptyValue(userProfile.getHonor())) {
                honorView.setVisibility(View.GONE);
            } else {
                Glide.with(OtherPersonalTrendsActivity.this).load(userProfile.getHonor_icon()).error(R.drawable.gray_bg).into(honorView);
            }
            if (ValidationUtils.isEmptyValue(userProfile.getLevel_icon())) {
                levelView.setVisibility(View.GONE);
            } else {
                Glide.with(OtherPersonalTrendsActivity.this).load(userProfile.getLevel_icon()).error(R.drawable.gray_bg).into(levelView);
            }
            if (ValidationUtils.isEmptyValue(userProfile.getSign())) {
                signText.setText("没有个性签名你能忍?");
            } else {
                signText.setText(userProfile.getSign());
            }
            // Only the exact value "boy" gets the boy icon; null and any other value get the girl
            // icon.
            if (null == userProfile.getGender()) {
                genderView.setBackgroundResource(R.drawable.sexy_girl);
            } else if ("boy".equals(userProfile.getGender())) {
                genderView.setBackgroundResource(R.drawable.sexy_boy);
            } else {
                genderView.setBackgroundResource(R.drawable.sexy_girl);
            }
            if (null != userProfile.getAvatar()) {
                // The avatar is cropped to a circle, with a gray circle as placeholder and on
                // error. A null avatar leaves the view unchanged.
                Glide.with(OtherPersonalTrendsActivity.this).load(userProfile.getAvatar()).transform(new CircleTransform(OtherPersonalTrendsActivity.this)).error(R.drawable.gray_circle)
                        .placeholder(R.drawable.gray_circle).into(avatarView);
            }
            fansCountText.setText("粉丝:" + userProfile.getFansCount());
            attentionCountText.setText("关注:" + userProfile.getAttentionCount());
            postCountText.setText("帖子:" + userProfile.getCard_num());
            // "0" means the viewer does not follow this user. Any other value shows the
            // already-followed icon.
            if ("0".equals(userProfile.getIs_attention())) {
                attentionView.setImageResource(R.drawable.guanzhu);
            } else {
                attentionView.setImageResource(R.drawable.yiguanzhu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化
    @SuppressLint("ClickableViewAccessibility") 
    public void initViews() {
        // The profile block is a list header, so its views are looked up inside the inflated
        // header and not in the activity layout.
        listView = (RefreshListview) findViewById(R.id.post_trends_listview);
        headerView = ViewUtil.inflateLayout(this, R.layout.other_personal_listviewhead);
        emptyImage = (ImageView) ViewUtil.findChildView(headerView, R.id.shafa);
        gameTitleLayout = (LinearLayout) ViewUtil.findChildView(headerView, R.id.item_one_title_tv);
        gameGrid = (GridHorizontalScrollView) ViewUtil.findChildView(headerView, R.id.view_hub);
        personalHeadView = ViewUtil.findChildView(headerView, R.id.personal_head_me);
        avatarView = (ImageView) ViewUtil.findChildView(personalHeadView, R.id.other_person_userIcon);
        fansCountText = (TextView) ViewUtil.findChildView(personalHeadView, R.id.other_person_fans_tv);
        attentionCountText = (TextView) ViewUtil.findChildView(personalHeadView, R.id.other_person_attention_tv);
        postCountText = (TextView) ViewUtil.findChildView(personalHeadView, R.id.other_person_posts_tv);
        nickNameText = (TextView) ViewUtil.findChildView(personalHeadView, R.id.other_person_nick_name_tv);
        genderView = (ImageView) ViewUtil.findChildView(personalHeadView, R.id.other_person_gender_iv);
        honorView = (ImageView) ViewUtil.findChildView(personalHeadView, R.id.other_person_honor_iv);
        signText = (TextView) ViewUtil.findChildView(personalHeadView, R.id.other_person_sign_tv);
        attentionView = (ImageView) ViewUtil.findChildView(personalHeadView, R.id.other_person_attention_iv);
        levelView = (ImageView) ViewUtil.findChildView(personalHeadView, R.id.other_person_level_iv);
        backButton = (ImageView) ViewUtil.findChildView(personalHeadView, R.id.other_person_back_iv);
        // All these views share onClick, which dispatches on the clicked view's id.
        ViewUtil.setClickListener(fansCountText, this);
        ViewUtil.setClickListener(gameTitleLayout, this);
        ViewUtil.setClickListener(attentionCountText, this);
        ViewUtil.setClickListener(postCountText, this);
        ViewUtil.setClickListener(attentionView, this);
        ViewUtil.setClickListener(backButton, this);
        // Auto-load is on while pull-to-load and pull-to-refresh are off; this class has no paging
        // or reload handler.
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(itemClickListener);
        // The header is added here, before loadUserData later calls setAdapter on the list.
        listView.addHeaderView(headerView);
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.post_trends_load_data_errorlayout);
        emojiLayout = (EmojiLayout) findViewById(R.id.post_trends_emojiLayout);
        emojiLayout.setSendDataListener(this);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the input bar is open, any touch on the list closes it and consumes the
                // event, so that touch neither scrolls nor clicks an item.
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    onItemAdded(View.GONE, null);
                    return true;
                }
                return false;  
            }   
        });  
    }

    // 条目ListView点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // getItemAtPosition accounts for the header. A header added without data yields
                // null, so the getId call below throws and the catch absorbs it.
                selectedCard = (PostBean) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                // The detail page receives only the post id, under "postid".
                bundle.putString("postid", selectedCard.getId());
                AppNavigator.startActivityWithBundle(OtherPersonalTrendsActivity.this, PostsDetailActivity.class, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 响应点击事件
    @Override
    public void onClick(View v) {
        Intent in;
        switch (v.getId()) {
            case R.id.other_person_back_iv:
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                ListViewUtil.hideKeyboard(emojiLayout.getSendContentEt());
                finish();
                break;
            case R.id.other_person_attention_iv:
                // Needs both a target id and a loaded profile. The current is_attention value
                // picks follow or unfollow.
                if (!ValidationUtils.isEmptyValue(userId) && userProfile != null) {
                    if ("0".equals(userProfile.getIs_attention())) {
                        followUser();
                    } else {
                        cancelAttention();
                    }
                }
                break;
            case R.id.other_person_attention_tv:
                try {
                    in = new Intent();
                    in.putExtra("extra", "3");
                    in.putExtra("id", userId);
                    in.setClass(this, GuanzhuActivity.class);
                    startActivity(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.other_person_fans_tv:
                in = new Intent();
                in.putExtra("extra", "4");
                in.putExtra("id", userId);
                in.setClass(this, GuanzhuActivity.class);
                startActivity(in);
                break;
            case R.id.other_person_posts_tv:
                // Opens the user's post list only when the viewer has a stored uid.
                if (!ValidationUtils.isEmptyValue(myUserId)) {
                    in = new Intent();
                    in.putExtra("userId", userId);
                    in.putExtra("other", "2");
                    in.setClass(this, PostTrendsActivity.class);
                    startActivity(in);
                }
                break;
            default:
                break;
        }
    }

    // 取消关注的方法 ,取消关注发送网络请求
    private void cancelAttention() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", myUserId);
        params.put("attention_userId", userId);
        // Sends the viewer's id and the target's id to the unfollow endpoint.
        HttpUtil.submit(AppConstants.attentionNoCarePath, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String error = jsonObject.getString("error");
                    if ("0".equals(error)) {
                        // The local state and counter update only when the profile has a fans
                        // count; otherwise success changes nothing on screen.
                        if (ValidationUtils.isNotEmptyValue(userProfile.getFansCount())) {
                            if ("0".equals(userProfile.getIs_attention())) {
                                attentionView.setImageResource(R.drawable.app_attention2);
                            } else {
                                // is_attention becomes "0" here, so the next tap on the button
                                // calls followUser.
                                userProfile.setIs_attention("0");
                                ToastUtils.showToast(OtherPersonalTrendsActivity.this, "取消关注");
                                attentionView.setImageResource(R.drawable.app_attention2);
                            }
                            // The count goes down by one and is written back. It does not go
                            // below 0. Example: "5" shows 粉丝4.
                            if (Integer.valueOf(userProfile.getFansCount()) > 0) {
                                userProfile.setFansCount(String.valueOf(Integer.valueOf(userProfile.getFansCount()) - 1));
                                fansCountText.setText("粉丝" + userProfile.getFansCount());
                            } else {
                                fansCountText.setText("粉丝  0");
                            }
                        }
                    } else {
                        ToastUtils.showToast(OtherPersonalTrendsActivity.this, "取消失败");
                    }
                } catch (Exception e) {
                    // A JSON parse failure, including a non-numeric fans count, shows the same
                    // failure toast as a server error.
                    ToastUtils.showToast(OtherPersonalTrendsActivity.this, "取消失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 关注用户
    private void followUser() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", myUserId);
        params.put("attention_userId", userId);
        // Mirrors cancelAttention, posting the same two ids to the follow endpoint.
        HttpUtil.submit(AppConstants.attentionConcernPath, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String error = jsonObject.getString("error");
                    if ("0".equals(error)) {
                        if (ValidationUtils.isNotEmptyValue(userProfile.getFansCount())) {
                            if ("0".equals(userProfile.getIs_attention())) {
                                // is_attention becomes "1" here, so the next tap on the button
                                // calls cancelAttention.
                                userProfile.setIs_attention("1");
                                ToastUtils.showToast(OtherPersonalTrendsActivity.this, "关注成功");
                                attentionView.setImageResource(R.drawable.app_attention1);
                            } else {
                                attentionView.setImageResource(R.drawable.app_attention2);
                            }
                            if (!ValidationUtils.isEmptyValue(userProfile.getFansCount())) {
                                // The count goes up by one and is written back. Example: "5"
                                // shows 粉丝6. A non-numeric value throws and is caught below.
                                userProfile.setFansCount(String.valueOf(Integer.valueOf(userProfile.getFansCount()) + 1));
                                fansCountText.setText("粉丝" + userProfile.getFansCount());
                            } else {
                                fansCountText.setText("粉丝 0");
                            }
                        }
                        // Refreshes the post list after a successful follow. An exception here is
                        // caught below and only printed.
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(OtherPersonalTrendsActivity.this, "关注失败");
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

    // 计算回复目标条目的高度及其评论在条目内的偏移
    private void scrollToReply(ListViewUtil util) {
        // A null util, as passed when closing the bar, skips all measuring.
        if (util != null) {
            View view = null;
            int position = util.position;
            int headerPosition = listView.getHeaderViewsCount();
            int firstItemPosition = listView.getFirstVisiblePosition();
            // Turns the adapter position into a child index among the visible rows. Example:
            // position 2 with one header and first visible position 1 gives 2 + 1 - 1 = child 2.
            position += headerPosition - firstItemPosition;
            view = listView.getChildAt(position);
            if (view != null) {
                itemHeight = view.getHeight();
                if (headerPosition > 0) {
                    // When replying to the first post while header rows are still on screen, their
                    // heights are added. Example: header 300 on screen and row 200 gives
                    // itemHeight 500.
                    if (firstItemPosition < headerPosition && util.position == 0) {
                        for (int i = firstItemPosition; i < headerPosition; i++) {
                            itemHeight += listView.getChildAt(i - firstItemPosition).getHeight();
                        }
                    }
                }
            }
            // For a reply to a comment, the offset is measured from that comment view.
            if (util.actionType == ListViewUtil.ActionType.REPLY) {
                CommentListLayout commentListLayout = (CommentListLayout) view.findViewById(R.id.post_list_item_commentListview);
                if (commentListLayout != null) {
                    // itemIndex picks the comment inside the post's comment layout.
                    View tempView = commentListLayout.getChildAt(util.itemIndex);
                    View parentView;
                    if (tempView != null) {
                        replyOffset = 0;
                        // Walks up from the comment, adding at each level the space between a
                        // view's bottom and its parent's height, and stops at the list row.
                        // Example: bottom 120 in a 200-high comment layout adds 80; that layout's
                        // bottom 300 in a 340-high row adds 40; replyOffset is 120.
                        do {
                            int bottom = tempView.getBottom();
                            parentView = (View) tempView.getParent();
                            if (parentView != null) {
                                replyOffset += parentView.getHeight() - bottom;
                            } else {
                                break;
                            }
                            tempView = parentView;
                        }
                        while (parentView != null && parentView != view);
                    }
                }
            }
        }
    }
}
