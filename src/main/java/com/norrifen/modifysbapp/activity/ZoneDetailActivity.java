/*
 * Shows one circle (hub): a header with images, description, topic count and moderator, a list of
 * essence posts, and a paged post list, plus an emoji input bar for commenting. onCreate reads the
 * catid and name extras and loads page 1. loadZoneData requests cardItemPath; for page 1 it parses
 * the hub, binds the header, builds the essence adapter and replaces the post adapter, while later
 * pages append to that adapter. Refresh, load-more and reload reset or advance the shared page
 * field, and scrolling fades the title bar from the first header's position. Comment actions
 * arrive through onItemAdded, onSend, onItemUpdated and onItemRemoved, which show or hide the
 * emoji bar, measure scroll offsets and update adapter items.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.AdapterViewHolder;
import com.norrifen.modifysbapp.adapter.BaseListAdapter;
import com.norrifen.modifysbapp.adapter.PostListAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.emoji.EmojiLayout;
import com.norrifen.modifysbapp.emoji.EmojiParser;
import com.norrifen.modifysbapp.emoji.EmojiUtils;
import com.norrifen.modifysbapp.model.CommentInfo;
import com.norrifen.modifysbapp.model.PostBean;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.CommentOperator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.IconCallback;
import com.norrifen.modifysbapp.util.JsonParser;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ScreenUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.UnScrollListview;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  圈子详情
 */
public class ZoneDetailActivity extends BaseActivity implements View.OnClickListener ,EmojiLayout.OnSendListener, IconCallback,
                                                                LoadDataErrorLayout.ReloadListener,RefreshListview.RefreshListener
{
    /**
     * Hub id from the "catid" extra; it is sent as hub_id in every request.
     */
    private String catId;
    private RelativeLayout titleBar,backLayout;
    private TextView titleText;
    private LoadDataErrorLayout errorLayout;
    private RefreshListview listView;
    private ImageView floatButton;
    private View titleContentView,titleListView;
    private UnScrollListview titleList;
    private ImageView bgImage,iconImage;
    private TextView descText,topicCountText,masterText;
    private String catName;
    private final String tag="ZoneDetailActivity";
    private PostBean hubInfo;
    /**
     * Top of the first header in dp. It is negative once the header scrolls up and positive while
     * the list is pulled down.
     */
    private int scrollY;
    /**
     * Replaced by the first header's height in dp on the first scroll that finds that header.
     */
    private int maxTitleOffset = 210;
    /**
     * Subtracted from maxTitleOffset, so the title bar turns opaque 50dp before the header has
     * fully scrolled away.
     */
    private int minTitleOffset = 50;
    private boolean scrollIdle = true;
    /**
     * Cached once found, so later scrolls reuse the same header view.
     */
    private View firstItemView;
    private List<PostBean> cards;
    private String userId;
    /**
     * Current page number; onLoadMore advances it before requesting, and onRefresh and onReload
     * reset it to 1.
     */
    private int page = 1;// 默认为第一页
    private boolean refreshing = false;
    private EmojiLayout emojiLayout;
    private PostListAdapter postAdapter;
    private BaseListAdapter<PostBean> titleAdapter;
    private CommentOperator commentSender;
    /**
     * Set by onItemAdded and read by onSend to tell the comment sender which post or reply is the
     * target.
     */
    private ListViewUtil replyTarget;
    private int commentOffset;
    private int replyOffset;
    private EditText commentEdit;
    //详情帖子列表事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This listener serves both the post list and the essence list. hubInfo is only set
            // once a page-1 response arrives, so it must exist before any item can be tapped.
            PostBean postBean= (PostBean) parent.getItemAtPosition(position);
            Intent intent=new Intent(ZoneDetailActivity.this,PostsDetailActivity.class);
            intent.putExtra("postid",postBean.getId());
            intent.putExtra("master",hubInfo.getMaster());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_detail);
        commentSender = new CommentOperator(this);
        // catName is only read when extras exist; otherwise the title text is set to null.
        if( getIntent().getExtras() != null){
            catId = getIntent().getExtras().getString("catid");
            catName=getIntent().getStringExtra("name");
        }
        initViews();
        // userId is read before the first load and reused by refresh, load-more and reload.
        userId= PrefsUtils.getString("uid");
        loadZoneData(userId,catId,1);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        titleBar=(RelativeLayout)findViewById(R.id.zone_detail_title_back_relly);
        backLayout=(RelativeLayout)findViewById(R.id.zone_detail_back_layout);
        titleText=(TextView)findViewById(R.id.zone_detail_title_back_tv);
        errorLayout= (LoadDataErrorLayout) findViewById(R.id.app_common_load_data_error_layout);
        listView = (RefreshListview) findViewById(R.id.app_common_load_listview);
        floatButton=(ImageView)findViewById(R.id.zone_detail_floatIv);

        backLayout.setOnClickListener(this);
        listView.setListViewListener(this);//刷新及加载更多事件
        floatButton.setOnClickListener(this);//悬浮发帖事件
        listView.setOnItemClickListener(itemClickListener);
        ListViewUtil.initListView(listView);

        errorLayout.setReLoadBtnListener(this);
        titleContentView= ViewUtil.inflateLayout(this, R.layout.zone_detail_title_content);
        titleListView=ViewUtil.inflateLayout(this,R.layout.zone_detail_title_list);
        titleList=(UnScrollListview)titleListView.findViewById(R.id.zone_detail_title_list_listview);
        bgImage=(ImageView)titleContentView.findViewById(R.id.zone_detail_title_bg_iv);
        iconImage=(ImageView)titleContentView.findViewById(R.id.zone_detail_title_icon_iv);
        descText=(TextView)titleContentView.findViewById(R.id.zone_detail_title_des_tv);
        topicCountText=(TextView)titleContentView.findViewById(R.id.zone_detail_title_total_topicnunm_tv);
        masterText=(TextView)titleContentView.findViewById(R.id.zone_detail_title_master_tv);

        titleList.setOnItemClickListener(itemClickListener);

        // The headers are added before loadZoneData sets the adapter, as older Android versions
        // require. They are not selectable, so taps on them never reach itemClickListener.
        listView.addHeaderView(titleContentView,null,false);
        listView.addHeaderView(titleListView, null, false);
        titleText.setText(catName);

        listView.setOnScrollListener(new RefreshListview.ScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrollIdle= scrollState == SCROLL_STATE_IDLE;
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Updates run while the list is moving, or while idle as long as the header has
                // not scrolled above the top.
                if (!scrollIdle || (scrollY >= 0)) {
                    if (firstItemView == null) {
                        // The index 1 - firstVisibleItem maps list position 1 to its child index.
                        // When firstVisibleItem is above 1 the index is negative, getChildAt
                        // returns null, and the lookup is retried on later scrolls.
                        firstItemView = listView.getChildAt(1 - firstVisibleItem);
                    }
                    if (firstItemView != null) {
                        scrollY = ScreenUtil.px2dp(ZoneDetailActivity.this, firstItemView.getTop());
                        maxTitleOffset = ScreenUtil.px2dp(ZoneDetailActivity.this,firstItemView.getHeight());
                    }
                    updateTitleAlpha();
                }
            }

            @Override
            public void onScrolling(View v) {

            }
        });

        emojiLayout = (EmojiLayout) findViewById(R.id.zone_detail_title_emojiLayout);
        emojiLayout.setSendDataListener(this);
        // While the emoji bar is open, a touch on the list closes it and consumes the event, so
        // that touch neither scrolls nor clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean flag = false;
                if (emojiLayout.getVisibility() == View.VISIBLE){
                    onItemAdded(View.GONE, null);
                    flag = true;
                }

                return flag;
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bindHeader(){
        // Needs hubInfo, so it runs only after parseHub on a page-1 response.
        Glide.with(this).load(hubInfo.getHub_img()).asBitmap().placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg)
                .into(iconImage);

        Glide.with(this).load(hubInfo.getBack_img()).asBitmap().placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg)
                .into(bgImage);

        descText.setText(hubInfo.getDescription());

        topicCountText.setText("话题："+hubInfo.getCard_num()+"个");
        if( ValidationUtils.isNotEmptyValue(hubInfo.getMaster_name())){
            masterText.setText("版主："+hubInfo.getMaster_name());
        }else{
            masterText.setText("版主：暂无版主");
        }
        // Only an is_post of "1" hides the publish button; any other value, including a missing
        // one, shows it.
        if("1".equals(hubInfo.getIs_post())) {
            floatButton.setVisibility(View.GONE);
        }else{
            floatButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void loadData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Example with scrollY 30 (pulled down): alpha is 1 - 30/60 = 0.5, and from 60 up it is 0.
     * Otherwise, with a 210dp header, alpha is |scrollY|/(210 - 50); at scrollY -80 that gives 0.5
     * and the background stays transparent, and from -160 down alpha reaches 1 and the bar turns
     * blue. In this branch the bar itself stays fully opaque, and alpha only chooses the
     * background colour.
     */
    private void updateTitleAlpha() {
        float alpha = 0.0f;
        if (scrollY > 0) {
            alpha = 1 - (scrollY * 1.0f / 60);
            alpha = alpha < 0 ? 0 : alpha;
            titleBar.setAlpha(alpha);
        } else {
            alpha = (Math.abs(scrollY) * 1.0f) / (maxTitleOffset - minTitleOffset);
            alpha = alpha < 0 ? 0 : alpha;
            alpha = alpha > 1 ? 1 : alpha;
            titleBar.setAlpha(1);
            if (alpha >= 1) {
                titleText.setTextColor(getResources().getColor(R.color.white));
                titleBar.setBackgroundColor(getResources().getColor(R.color.head_blue));
            } else {
                titleText.setTextColor(getResources().getColor(R.color.white));
                titleBar.setBackgroundColor(getResources().getColor(R.color.transprent));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.zone_detail_back_layout:
                // The keyboard is hidden before finishing so it does not stay up over the previous
                // screen.
                ListViewUtil.hideSoftInput(emojiLayout.getSendContentEt());
                finish();
                break;
            case R.id.zone_detail_floatIv:
                Bundle bundle=new Bundle();
                // The hub id from the last page-1 response is passed on as "catid" for publishing.
                bundle.putString("catid",hubInfo.getHub_id());
                AppNavigator.startActivityWithBundle(this,PublishActivity.class,bundle);
                break;
        }
    }
    //列表头部刷新事件
    @Override
    public void onRefresh() {
        refreshing = true;
        page = 1;
        loadZoneData(userId,catId,1);
        // finishRefresh runs as soon as the request call returns, not when the response arrives.
        ListViewUtil.finishRefresh(listView);
    }
    //列表加载更多事件
    @Override
    public void onLoadMore() {
        page++;
        loadZoneData(userId,catId,page);
    }
    //网络异常，点击重试
    @Override
    public void onReload() {
        page = 1;
        loadZoneData(userId,catId,1);
    }

    /**
     * The page parameter shadows the field, so the page == 1 check below uses the value passed in
     * here.
     */
    private void loadZoneData(String userId,String hubId,int page){
        Map<String,Object> params=new HashMap<>();
        params.put("crc",PrefsUtils.getString("crc"));
        params.put("userid",userId);
        params.put("hub_id",hubId);
        params.put("page",page);
        HttpUtil.request(AppConstants.cardItemPath,params,new LoadErrorCallback<String>(this,errorLayout) {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int error = object.getInt("error");
                    if( error == 0){
                        errorLayout.hide();
                        JSONArray arrayCard=object.getJSONArray("card");
                        cards= JsonParser.parseFeedItems(arrayCard,3);

                        //帖子数据辨析
                        String essenceCards;
                        // Every non-empty toptype is cleared, so no parsed post keeps one.
                        for (int i = 0; i < cards.size(); i++) {
                            String toptype = cards.get(i).getToptype();
                            if (ValidationUtils.isNotEmptyValue(toptype)) {
                                cards.get(i).setToptype("");
                            }
                        }
                        // jingtie and hub are read only on page 1; getString throws if either is
                        // absent, and the catch then shows the server error state.
                        if ( page == 1){
                            //精帖、版块
                            essenceCards=(String) object.getString("jingtie");
                            String hub=(String)object.getString("hub");
                            parseHub(hub);
                            //版主数据
                            bindHeader();
                            // The essence list is built only when jingtie is non-empty.
                            if( ValidationUtils.isNotEmptyValue(essenceCards)){
                                List<PostBean> essenceCardList=JSON.parseArray(essenceCards,PostBean.class);
                                titleAdapter=new BaseListAdapter<PostBean>(ZoneDetailActivity.this,essenceCardList,R.layout.zone_deatil_title_list_item) {
                                    @Override
                                    public void convert(AdapterViewHolder holder, PostBean postBean) {
                                        ImageView markImage=(ImageView) holder.getView(R.id.zone_deatil_title_list_item_mark_iv);
                                        if( ValidationUtils.isNotEmptyValue(postBean.getCard_style())){
                                            markImage.setImageResource(R.drawable.zhiding);
                                        }
                                        TextView desTxt=(TextView) holder.getView(R.id.zone_deatil_title_list_item_des_tv);
                                        // A non-empty title is shown as HTML; otherwise the
                                        // content is used, run through the emoji parser first if
                                        // it contains emoji tags.
                                        if ( ValidationUtils.isNotEmptyValue(postBean.getTitle())){
                                            desTxt.setText(Html.fromHtml(postBean.getTitle()));
                                        } else{
                                            if (EmojiUtils.containsEmojiTag(postBean.getContent())) {
                                                EmojiParser emojiParser = EmojiParser.getInstance(ZoneDetailActivity.this);
                                                String emojiText = emojiParser.parseEmoji(postBean.getContent());
                                                desTxt.setText(EmojiUtils.buildEmojiText(ZoneDetailActivity.this,emojiText));
                                            } else {
                                                desTxt.setText(Html.fromHtml(postBean.getContent()));
                                            }
                                        }
                                    }
                                };
                                titleList.setAdapter(titleAdapter);
                            }

                            //一般贴子
                            postAdapter = new PostListAdapter(ZoneDetailActivity.this,hubInfo.getMaster(),hubId);
                            postAdapter.setItems(cards);
                            postAdapter.setCallback(commentSender);
                            listView.setAdapter(postAdapter);
                        } else {
                            // This relies on postAdapter having been created by an earlier page-1
                            // response.
                            postAdapter.appendItems(cards);
                        }
                        // The check uses the total item count across all pages, not this page's
                        // size. For example, 8 posts on page 1 shows no-more, while after 20 posts
                        // load-more stays shown even if the next page adds nothing.
                        if( postAdapter.getCount()<10){
                            listView.getFrooterLayout().showNoMore();
                        } else {
                            listView.getFrooterLayout().showLoadMore();
                        }
                    } else {
                        // The footer switches to no-more only if posts were already loaded; the
                        // server error state is shown either way.
                        if( ValidationUtils.isNonEmptyList(cards)){
                            listView.getFrooterLayout().showNoMore();
                        }
                        errorLayout.showState(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    // Any exception while parsing or binding, not only a JSON one, ends in the
                    // server error state.
                    errorLayout.showState(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }
        });
    }
    /**
     * Only the first element of the hub array is used. Each field is set only when its string is
     * non-empty. getString throws on a missing key, which stops parsing and leaves only the fields
     * before it set on the new hubInfo.
     */
    private void parseHub(String hub){
        JSONObject jsonHubObject;
        try {
            JSONArray arrayHub = new JSONArray(hub);
            //版块数据
            jsonHubObject = (JSONObject) arrayHub.get(0);
            hubInfo=new PostBean();
            if( ValidationUtils.isNotEmptyValue(jsonHubObject.getString("id"))){
                hubInfo.setHub_id(jsonHubObject.getString("id"));
            }
            if( ValidationUtils.isNotEmptyValue(jsonHubObject.getString("hub_name"))){
                hubInfo.setHub_name(jsonHubObject.getString("hub_name"));
            }
            if( ValidationUtils.isNotEmptyValue(jsonHubObject.getString("card_num"))){
                hubInfo.setCard_num(jsonHubObject.getString("card_num"));
            }
            if( ValidationUtils.isNotEmptyValue(jsonHubObject.getString("hub_img"))){
                hubInfo.setHub_img(jsonHubObject.getString("hub_img"));
            }
            if( ValidationUtils.isNotEmptyValue(jsonHubObject.getString("master"))){
                hubInfo.setMaster(jsonHubObject.getString("master"));
            }
            if( ValidationUtils.isNotEmptyValue(jsonHubObject.getString("is_post"))){
                hubInfo.setIs_post(jsonHubObject.getString("is_post"));
            }
            if( ValidationUtils.isNotEmptyValue(jsonHubObject.getString("master_name"))){
                hubInfo.setMaster_name(jsonHubObject.getString("master_name"));
            }
            if( ValidationUtils.isNotEmptyValue(jsonHubObject.getString("back_img"))){
                hubInfo.setBack_img(jsonHubObject.getString("back_img"));
            }
            if( ValidationUtils.isNotEmptyValue(jsonHubObject.getString("description"))){
                hubInfo.setDescription(jsonHubObject.getString("description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 评论发送后更新列表
     */
    @Override
    public void onItemUpdated(int commentId, CommentInfo comment) {
        // A null comment skips the list update and only resets the input.
        if (comment != null){
            // commentId is used as an index into the adapter's items, not as a comment id. The
            // reply count is parsed as an integer and goes up by one per added comment.
            postAdapter.getItems().get(commentId).getComments().add(comment);
            // A reply count that is not an integer throws NumberFormatException here, after the
            // comment has already been added.
            int replyCount=Integer.valueOf(postAdapter.getItems().get(commentId).getReplyCount());
            postAdapter.getItems().get(commentId).setReplyCount(String.valueOf(replyCount+1));
            postAdapter.notifyDataSetChanged();
        }
        // The input is cleared and its hint reset whether or not a comment came back.
        emojiLayout.getSendContentEt().setText("");
        emojiLayout.getSendContentEt().setHint(getResources().getString(R.string.write_discuss));
    }

    @Override
    public void onNameChanged(int commentId, String name) {

    }

    @Override
    public void onItemRemoved(String id) {
        // Only the first post whose id matches is removed; id must not be null because equals is
        // called on it.
        List<PostBean> cards = postAdapter.getItems();
        for (int i = 0; i < cards.size(); i++) {
            if (id.equals(cards.get(i).getId())) {
                cards.remove(i);
                postAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 键盘弹出或收起
     */
    @Override
    public void onItemAdded(int state, ListViewUtil target) {
        // A hiding call with a null target also clears replyTarget, and scrollToTarget returns
        // early for null. A showing call needs a non-null target, because replyUser is read from
        // it.
        this.replyTarget=target;
        emojiLayout.setVisibility(state);
        scrollToTarget(target);
        if (state == View.VISIBLE) {
            emojiLayout.getSendContentEt().requestFocus();
            if (ValidationUtils.isNotEmptyValue(target.replyUser)) {
                emojiLayout.getSendContentEt().setHint("回复：" + target.replyUser.getNickname());
            } else {
                emojiLayout.getSendContentEt().setHint(getResources().getString(R.string.write_discuss));
            }
            ListViewUtil.showSoftInput(emojiLayout.getSendContentEt());
        } else if (View.GONE == state) {
            ListViewUtil.hideSoftInput(emojiLayout.getSendContentEt());
        }
    }
    /**
     * 发送评论
     */
    @Override
    public void onSend(EditText editText, String value) {
        if (commentSender != null) {
            // The whole item list is sent along with the target saved by the last onItemAdded;
            // closing the bar afterwards clears that target.
            commentSender.sendComment(postAdapter.getItems(), value, replyTarget);
        }
        onItemAdded(View.GONE, null);
    }
    //计算评论目标所在条目及回复位置的偏移量
    private void scrollToTarget(ListViewUtil target) {
        if (target == null) {
            return;
        }
        int headerCount = listView.getHeaderViewsCount();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // The child index is the adapter position plus headerCount minus firstVisiblePosition.
        // With 3 headers, first visible 2 and target position 4, that is child 5.
        View targetView = listView.getChildAt(target.position + headerCount - firstVisiblePosition);
        if (targetView != null) {
            commentOffset = targetView.getHeight();
            // For the first item while headers are still on screen, the heights of the header
            // rows at positions firstVisiblePosition through headerCount - 1 are added. With 3
            // headers and first visible 1, that adds children 0 and 1.
            if (headerCount > 0 && firstVisiblePosition < headerCount && target.position == 0) {
                for (int i = firstVisiblePosition; i < headerCount; i++) {
                    commentOffset += listView.getChildAt(i - firstVisiblePosition).getHeight();
                }
            }
        }
        // For a reply, replyOffset measures the distance from the reply row's bottom to the bottom
        // of the post item.
        if (target.actionType == ListViewUtil.ActionType.REPLY) {
            CommentListLayout commentListLayout = (CommentListLayout) targetView.findViewById(R.id.post_list_item_commentListview);
            if (commentListLayout != null) {
                View view = commentListLayout.getChildAt(target.itemIndex);
                if (view != null) {
                    replyOffset = 0;
                    // Each step adds the parent's height minus the child's bottom, walking up
                    // until targetView is reached. For example, a row ending at 300 in a comment
                    // list 400 tall adds 100; that list ending at 500 in an item 520 tall adds 20,
                    // giving 120.
                    do {
                        int bottom = view.getBottom();
                        view = (View) view.getParent();
                        if (view != null) {
                            replyOffset = view.getHeight() - bottom + replyOffset;
                        }
                    } while (view != null && view != targetView);
                }
            }
        }
    }


}
