/*
 * Binds PostBean entries to inflated post rows for a list view and handles the actions offered on
 * each row. getView reuses one PostViewHolder per row view, resets the views that differ between
 * posts, and attaches click listeners that capture the row position and read posts again when
 * tapped. Taps on the like area, the more icon and its popup entries go to HTTP endpoints through
 * HttpUtils, and their JSON replies are parsed with fastjson. Comment replies and confirmed
 * deletions go to the CommentOperator set with setItemCallback. The uid and crc read from
 * preferences in the constructors are shared by those requests, and the like flow passes the
 * tapped post's id and count to likePost through the cardId and support fields.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.OtherPersonalTrendsActivity;
import com.norrifen.modifysbapp.activity.PostsDetailActivity;
import com.norrifen.modifysbapp.activity.WelfareActivity;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.model.CommentInfo;
import com.norrifen.modifysbapp.model.ImageInfo;
import com.norrifen.modifysbapp.model.PostBean;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.view.CircleTransform;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.PostGridlayout;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 帖子列表
 */
public class PostListAdapter2 extends BaseAdapter {
    public static final String TAG = "TT2";
    private List<PostBean> posts = new ArrayList<PostBean>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives reply operations built from comment taps and delete requests confirmed in the
     * delete dialog; each use checks it for null, so without it those taps do nothing.
     */
    private com.norrifen.modifysbapp.util.CommentOperator itemCallback;
    /**
     * Receives a row position through onAction; set with setActionListener.
     */
    public PostActionListener actionListener;
    /**
     * Written by the praise tap just before likePost runs, and likePost reads these fields instead
     * of its post argument, so they must be set first.
     */
    private String cardId;         // 添加储存变量
    private String support;
    /**
     * adminUid and hubId default to empty and are set only by the three-argument constructor;
     * showMorePopup shows the delete entry only when uid equals adminUid and the post's hub id
     * equals hubId.
     */
    private String adminUid = "";
    private String hubId = "";
    /**
     * The most recent popup from showMorePopup; the report and favourite callbacks dismiss it when
     * their request succeeds.
     */
    PopupWindow morePopup;
    /**
     * Preference values read at construction: uid is sent as userid and decides whether the more
     * icon appears, crc is sent with reports. The boolean constructor leaves both null.
     */
    private String uid;
    private String crc;

    /**
     * The favourite entry of the current popup, labelled from the concernCard value.
     */
    TextView saveTextView;
    /**
     * Holds the latest delete dialog, opened either from the delete icon or from the popup's
     * delete entry.
     */
    private Dialog menuDialog;

    public void setItemCallback(com.norrifen.modifysbapp.util.CommentOperator callback) {
        this.itemCallback = callback;
    }

    public void setActionListener(PostActionListener actionListener) {
        this.actionListener = actionListener;
    }


    /**
     * Constructor for a hub screen: besides reading uid and crc it stores the hub's admin id and
     * hub id, which enable the delete entry for that admin.
     */
    public PostListAdapter2(Context context, String adminUid, String hubId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.adminUid = adminUid;
        this.hubId = hubId;
        uid = com.norrifen.modifysbapp.util.PrefsUtils.getString("uid");
        crc = com.norrifen.modifysbapp.util.PrefsUtils.getString("crc");
    }

    /**
     * Reads uid and crc only; adminUid and hubId keep their empty defaults.
     */
    public PostListAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        uid = com.norrifen.modifysbapp.util.PrefsUtils.getString("uid");
        crc = com.norrifen.modifysbapp.util.PrefsUtils.getString("crc");
    }

    /**
     * Reads neither uid nor crc from preferences, and the flag argument is not stored.
     */
    public PostListAdapter2(Context context, boolean flag) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Uses the caller's list as the backing list itself, so later appends and inserts change that
     * list too; uid and crc come from preferences.
     */
    public PostListAdapter2(Context context, List<PostBean> posts) {
        this.context = context;
        this.posts = posts;
        inflater = LayoutInflater.from(context);
        uid = com.norrifen.modifysbapp.util.PrefsUtils.getString("uid");
        crc = com.norrifen.modifysbapp.util.PrefsUtils.getString("crc");
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<PostBean> getPosts() {
        return posts;
    }

    /**
     * 直接设置数据源到posts
     *
     * @param newPosts 要设置的新的数据源
     */
    public void setPosts(List<PostBean> newPosts) {
        // A null argument keeps the current list. notifyDataSetChanged is not called, so the
        // caller refreshes the list view after replacing the data.
        if (null != newPosts) this.posts = newPosts;
    }

    /**
     * 追加数据
     *
     * @param newPosts 要追加的数据
     */
    public void appendPosts(List<PostBean> newPosts) {
        // Adds to the end of the current list and refreshes; newPosts must not be null.
        posts.addAll(newPosts);
        notifyDataSetChanged();
    }

    /**
     * 将新数据插到原posts数据的前面并刷新
     *
     * @param newPosts 新数据
     */
    public void replacePosts(List<PostBean> newPosts) {
        // Builds new-then-old order in newPosts, then empties posts and copies that order back.
        // For posts [A, B] and newPosts [C], newPosts becomes [C, A, B] and so does posts. The
        // caller's newPosts list is modified along the way.
        newPosts.addAll(posts);
        posts.removeAll(posts);
        posts.addAll(newPosts);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // posts can be null only when the list constructor was given null, since setPosts ignores
        // null.
        return posts == null ? 0 : posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts == null ? null : posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id refers to whichever post currently sits at that
        // index; replacePosts shifts them.
        return position;
    }

    /**
     * Binds the post at position to a row, reusing convertView and its PostViewHolder when the
     * list recycles a row. Because a recycled row still shows the previous post, most sections set
     * visibility, text or images in both branches of their condition. Listeners capture position
     * and the post, and several read posts.get(position) again at tap time.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PostViewHolder holder;
        // First use of this row view: each child is looked up once and kept in a holder tagged on
        // the view.
        if (convertView == null) {
            holder = new PostViewHolder();
            convertView = inflater.inflate(R.layout.zone_detail_post_list_item, null);
            holder.userIcon = (ImageView) convertView.findViewById(R.id.post_list_item_userIcon_iv);
            holder.topText = (TextView) convertView.findViewById(R.id.text_top);
            holder.nameText = (TextView) convertView.findViewById(R.id.post_list_item_name_tv);
            holder.scoreBar = (RatingBar) convertView.findViewById(R.id.post_list_item_score_Rab);
            holder.dateText = (TextView) convertView.findViewById(R.id.post_list_item_date_tv);
            holder.clientText = (TextView) convertView.findViewById(R.id.post_list_item_client_tv);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.post_list_item_edit_iv);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.post_list_item_delete_iv);
            holder.contentText = (TextView) convertView.findViewById(R.id.post_list_item_content_tv);
            holder.showAllText = (TextView) convertView.findViewById(R.id.post_list_item_showall_tv);
            holder.activityLayout = (RelativeLayout) convertView.findViewById(R.id.activity_play);
            holder.imageGrid = (PostGridlayout) convertView.findViewById(R.id.post_list_item_img_postgridlayout);
            holder.appLayout = (LinearLayout) convertView.findViewById(R.id.post_list_item_applayout);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.post_list_item_appiconIv);
            holder.appNameText = (TextView) convertView.findViewById(R.id.post_list_item_appname_tv);
            holder.appDescribeText = (TextView) convertView.findViewById(R.id.post_list_item_appdescrible_tv);
            holder.praiseText = (TextView) convertView.findViewById(R.id.post_list_item_praise_tv);
            holder.discussText = (TextView) convertView.findViewById(R.id.post_list_item_disscuss_tv);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.post_list_item_more_iv);
            holder.commentList = (CommentListLayout) convertView.findViewById(R.id.post_list_item_commentListview);
            // Each row gets its own comment adapter, so refilling it on rebind only touches this
            // row.
            holder.commentAdapter = new CommentListAdapter(context);
            holder.commentList.setAdapter(holder.commentAdapter);
            holder.genderIcon = (ImageView) convertView.findViewById(R.id.post_list_item_gender_iv);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.post_list_level_iv);
            holder.praiseIcon = (ImageView) convertView.findViewById(R.id.post_list_item_praise_iv);
            holder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.post_list_item_praise_layout);
            holder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.post_list_content_layout);
            // Padding from the layout file, saved before any bubble padding is applied so
            // rebinding can put it back.
            holder.contentPadding = new int[]{holder.contentLayout.getPaddingLeft(), holder.contentLayout.getPaddingTop(),
                    holder.contentLayout.getPaddingRight(), holder.contentLayout.getPaddingBottom()};
            holder.groupLayout = (LinearLayout)convertView.findViewById(R.id.ll_group);
            convertView.setTag(holder);
        }else{
            holder = (PostViewHolder)convertView.getTag();
        }
        // Reads the backing list directly; position must be below getCount.
        final PostBean post = posts.get(position);
        //set value
        if (com.norrifen.modifysbapp.util.ValidationUtils.isEmptyValue(post.getToptype())) {
            // The top label is shown only for posts with a non-empty top type.
            holder.topText.setVisibility(View.GONE);
        } else {
            holder.topText.setVisibility(View.VISIBLE);
        }
        /*******************用户名*********************/
        Glide.with(context)
                .load(post.getUser_avatar())
                .bitmapTransform(new CircleTransform(context))
                .crossFade()//过滤效果，淡乳脂动画
                .placeholder(R.drawable.gray_circle)
                .error(R.drawable.gray_circle)
                .into(holder.userIcon);
        // The branch below runs whenever the nickname is non-null, since the tag was just set to
        // it. User id "1" is drawn in red, all others in the darker grey.
        holder.nameText.setTag(post.getUser_nickname());
        if (holder.nameText.getTag() != null && holder.nameText.getTag().equals(post.getUser_nickname())) {
            if ("1".equals(post.getUser_id()) ) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black_555555));
            }
            holder.nameText.setText(post.getUser_nickname());
        }
        //评分
        if (!com.norrifen.modifysbapp.util.ValidationUtils.isEmptyValue(post.getScore())) {
            // The score string is parsed with Float.valueOf, so a non-empty score must be numeric;
            // for example "4.5" fills four and a half stars. With no score the bar is set to zero
            // stars and hidden.
            holder.scoreBar.setVisibility(View.VISIBLE);
            float rating = Float.valueOf(post.getScore());
            holder.scoreBar.setRating(rating);
        } else {
            holder.scoreBar.setNumStars(0);
            holder.scoreBar.setVisibility(View.GONE);
        }
        /*****************日期**********************/
        holder.dateText.setText(ListViewUtil.formatDate(post.getCreat_at()));
        /************设备******************/
        holder.clientText.setText(post.getEquipment());
        /*********勋章************/
        if (com.norrifen.modifysbapp.util.ValidationUtils.isNotEmptyValue(post.getUser_honor_icon())) {
            // The honor icon is drawn in the edit icon view; Glide falls back to a grey image if
            // loading fails.
            holder.editIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(post.getUser_honor_icon()).error(R.drawable.gray_bg).into(holder.editIcon);
        } else {
            holder.editIcon.setVisibility(View.GONE);
        }
        /*********等级************/
        if (com.norrifen.modifysbapp.util.ValidationUtils.isNotEmptyValue(post.getUser_level_icon())) {
            // The level icon follows the same show-and-load or hide pattern.
            holder.levelIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(post.getUser_level_icon()).error(R.drawable.gray_bg).into(holder.levelIcon);
        } else {
            holder.levelIcon.setVisibility(View.GONE);
        }
        /*********群勋章************/
        holder.groupLayout.removeAllViews();
        // The group layout is emptied first because recycled rows keep their old icons; one
        // ImageView is then added per entry of getXunzhang.
        if (com.norrifen.modifysbapp.util.ValidationUtils.isNonEmptyList(post.getXunzhang())) {
            for (int i = 0; i < post.getXunzhang().size(); i++) {
                ImageView imageView = new ImageView(context);
                // The square side scales with screen width against a 1280 base: on a
                // 1080-pixel-wide screen 1080*74/1280 = 79920/1280, truncated to 62 pixels.
                // Multiplying before dividing keeps 74/1280 from becoming 0 in integer math.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(VqsApp.screenWidth*74/1280, VqsApp.screenWidth*74/1280));
                Glide.with(context).load(post.getXunzhang().get(i)).error(R.drawable.gray_bg).into(imageView);
                imageView.setPadding(0, 4, 10, 4);
                holder.groupLayout.addView(imageView);
            }
            // Tapping the icon row opens WelfareActivity; the listener is set only when the post
            // has entries.
            holder.groupLayout.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     //跳转到福利页面
                     com.norrifen.modifysbapp.util.AppNavigator.startActivity(context, WelfareActivity.class);
                 }
             });
        }

        /*********性别************/
        if (com.norrifen.modifysbapp.util.ValidationUtils.isNotEmptyValue(post.getUser_gender())) {
            // Any non-empty gender other than "boy" shows the girl icon.
            holder.genderIcon.setVisibility(View.VISIBLE);
            if ("boy".equals(post.getUser_gender())) {
                holder.genderIcon.setImageResource(R.drawable.sexy_boy);
            } else {
                holder.genderIcon.setImageResource(R.drawable.sexy_girl);
            }
        } else {
            holder.genderIcon.setVisibility(View.GONE);
        }
        //显示内容背景 - 文字背景 或 图文背景
        holder.contentLayout.setBackgroundDrawable(null);
        // Background and padding are reset to the saved values before choosing between image grid
        // and bubble, so a previous bubble row does not carry into this one.
        holder.contentLayout.setPadding(holder.contentPadding[0], holder.contentPadding[1],
                holder.contentPadding[2], holder.contentPadding[3]);
        // imageUrls decides whether the grid shows, but the grid is fed post.getImages(); the
        // preview listener below also captures imageUrls.
        final List<String> imageUrls = post.getImageUrls();
        if (com.norrifen.modifysbapp.util.ValidationUtils.isNonEmptyList(imageUrls)) {
            holder.imageGrid.setVisibility(View.VISIBLE);
            List<ImageInfo> list = post.getImages();
            if (list.size() == 1) {
                holder.imageGrid.setVisibility(View.VISIBLE);
                holder.imageGrid.setImagesData(list);
            }else{
                holder.imageGrid.setVisibility(View.VISIBLE);
                holder.imageGrid.setImagesData(list);
            }
        }else{
            // 20 dp converted to pixels, used as bubble padding on all four sides.
            int padding = ListViewUtil.dpToPx(context, 20);
            // A post without images but with a pinglunkuang value gets a bubble background chosen
            // by ListViewUtil.getBubbleResId plus the 20 dp padding; otherwise it has no
            // background.
            if (com.norrifen.modifysbapp.util.ValidationUtils.isNotEmptyValue(post.getPinglunkuang())) {
                if (com.norrifen.modifysbapp.util.ValidationUtils.isEmptyObject(post.getImageUrls())) {
                    holder.contentLayout.setPadding(padding, padding, padding, padding);
                    int bubbleImgId = ListViewUtil.getBubbleResId(post.getPinglunkuang());
                    ListViewUtil.setCommentBubble(context, holder.contentLayout, bubbleImgId);
                } else {
                    holder.contentLayout.setBackgroundDrawable(null);
                }
            }else{
                holder.contentLayout.setBackgroundDrawable(null);
            }
            holder.imageGrid.setVisibility(View.GONE);
        }
        //点击图片预览
        holder.imageGrid.setMonItemClickListerner(new PostGridlayout.OnItemClickListener() {
            // Here position is the tapped image's index in the grid, shadowing the row position;
            // the preview opens at that image.
            @Override
            public void onItemClick(View v, final int position) {
                if (imageUrls.size() > 0) {
                    ListViewUtil.showImagePreview(context, position, imageUrls);
                }
            }
        });

        //显示文本内容
        if (!com.norrifen.modifysbapp.util.ValidationUtils.isEmptyValue(post.getContent())) {
            // The poster's id is kept as the tag of the show-all label.
            holder.showAllText.setTag(post.getUser_id());
            holder.contentText.setVisibility(View.VISIBLE);
            // 判断是不是通知
            if(post.isSystemMsg()){
                // System messages show their full text and never the show-all label.
                holder.contentText.setMaxLines(Integer.MAX_VALUE);
                holder.contentText.setMaxEms(Integer.MAX_VALUE);
                holder.showAllText.setVisibility(View.GONE);
            }else{
                // Other posts are capped at four lines, and the show-all label appears only past
                // 100 characters: 150 characters shows it, 80 does not.
                holder.contentText.setMaxLines(4);
                if (post.getContent().length() > 100) {
                    holder.showAllText.setVisibility(View.VISIBLE);
                } else {
                    holder.showAllText.setVisibility(View.GONE);
                }
                holder.contentText.setMaxEms(100);
            }

            // Content with emoji tags is parsed by EmojiParser and then turned into spans; other
            // content is rendered as HTML, so markup in it is formatted rather than shown as text.
            if (com.norrifen.modifysbapp.emoji.EmojiUtils.containsEmojiTag(post.getContent())) {
                //包含表情符号标签，先进行字符解析
                String parsedContent = com.norrifen.modifysbapp.emoji.EmojiParser.getInstance(context).parse(post.getContent());
                //生成html格式，保持格式
                SpannableString spannableString = com.norrifen.modifysbapp.emoji.EmojiUtils.buildEmojiText(context, parsedContent);
                //显示文本信息
                holder.contentText.setText(spannableString);
            } else {
                //不含表情符号标签，按html显示
                holder.contentText.setText(Html.fromHtml(post.getContent()));
            }
        } else {
            holder.contentText.setVisibility(View.GONE);
        }
        /********视频*************/
        if (com.norrifen.modifysbapp.util.ValidationUtils.isNotEmptyValue(post.getVedioUrl())) {
            // activityLayout is hidden when a video URL is present and is not otherwise touched
            // here, so it keeps whatever visibility the row had.
            holder.activityLayout.setVisibility(View.GONE);
        }

        /********游戏信息盒子*********/
        if (com.norrifen.modifysbapp.util.ValidationUtils.isNotEmptyValue(post.getGame_title())) {
            // The game box shows the icon with rounded corners, the title and the brief text only
            // when a game title is present.
            holder.appLayout.setVisibility(View.VISIBLE);
            Glide.with(context).load(post.getGame_icon())
                    .crossFade()//过滤效果，淡乳脂动画
                    .bitmapTransform(new RoundedCornersTransformation(context)).into(holder.appIcon);
            holder.appNameText.setText(post.getGame_title());
            holder.appDescribeText.setText(post.getGame_briefContent());

        } else {
            holder.appLayout.setVisibility(View.GONE);
        }
        // Like and reply counts are hidden for system messages; otherwise an empty count shows
        // "0".
        if (!post.isSystemMsg()) {
            holder.praiseText.setVisibility(View.VISIBLE);
            holder.discussText.setVisibility(View.VISIBLE);
            if (com.norrifen.modifysbapp.util.ValidationUtils.isNotEmptyValue(post.getSupport())) {
                holder.praiseText.setText(post.getSupport());
            } else {
                holder.praiseText.setText("0");
            }
            if (com.norrifen.modifysbapp.util.ValidationUtils.isNotEmptyValue(post.getReplyCount())) {
                holder.discussText.setText(post.getReplyCount());
            } else {
                holder.discussText.setText("0");
            }
        } else {
            holder.praiseText.setVisibility(View.GONE);
            holder.discussText.setVisibility(View.GONE);
        }


        // The game box gets an empty click listener, so taps on it do nothing.
        holder.appLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //点击进入发帖人个人中心
        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens another user's page only for a non-system post whose poster id is
                // non-empty, differs from the uid read from preferences at tap time, and is not
                // "1".
                if (com.norrifen.modifysbapp.util.ValidationUtils.isNotEmptyValue(posts.get(position).getUser_id()) && !post.isSystemMsg()) {
                    if (!posts.get(position).getUser_id().equals(com.norrifen.modifysbapp.util.PrefsUtils.getString("uid"))) {
                        if (!"1".equals(posts.get(position).getUser_id())) {// 系统用户也不跳转
                            Intent intent = new Intent(context, OtherPersonalTrendsActivity.class);
                            intent.putExtra("userid", posts.get(position).getUser_id());
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
        //保存点赞数
        holder.praiseText.setTag(posts.get(position).getSupport());
        //实现点赞功能
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on a post already marked clicked are ignored.
                if (!post.isClicked()) {
                    // The id and current count are copied into fields before likePost, which reads
                    // them from there.
                    cardId = posts.get(position).getId();
                    support = posts.get(position).getSupport();
                    likePost(holder, post);
                }
            }
        });
        // System messages get neither a like icon update nor a reply-count listener.
        if (!post.isSystemMsg()) {
            // The icon reflects the post's clicked flag, which likePost sets after a successful
            // like.
            if (post.isClicked()) {
                holder.praiseIcon.setImageResource(R.drawable.icon_like_pink);
            } else {
                holder.praiseIcon.setImageResource(R.drawable.icon_like_gray);
            }
            // Tapping the reply count opens PostsDetailActivity with the post id and an empty
            // master extra.
            holder.discussText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PostsDetailActivity.class);
                    intent.putExtra("postid", posts.get(position).getId());
                    intent.putExtra("master", "");
                    context.startActivity(intent);
                }
            });
        }

        if (!post.isSystemMsg()) {
            // With a non-empty uid the more icon shows for the user's own posts and for others'
            // posts alike; the delete icon is set to GONE in every branch.
            if (com.norrifen.modifysbapp.util.ValidationUtils.isNotEmptyValue(uid)) {
                if (uid.equals(post.getUser_id())) {
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.moreIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.moreIcon.setVisibility(View.VISIBLE);
                }
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.GONE);
            }

        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.GONE);
        }
        //删除发帖
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only asks for confirmation; deletion goes through the callback once the user
                // confirms.
                menuDialog = showDeleteDialog(context, position);

            }
        });

        // 举报和取消收藏
        if (posts.get(position).getUser_id() != null){
            // The more listener is attached only when the poster id is non-null; the popup opens
            // after toggleFollow's status request returns.
            holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    toggleFollow(position, post.getHub_id(), post.getId());
                }
            });

        }

        // A non-empty comment list and hasComment together decide whether the comment area shows.
        final List<CommentInfo> comments = post.getComments();
        final boolean isCommentShow = post.hasComment();
        if (com.norrifen.modifysbapp.util.ValidationUtils.isNonEmptyList(comments)) {
            //有评论时显示回复区域
            int replyCount = com.norrifen.modifysbapp.util.ValidationUtils.isNotEmptyValue(post.getReplyCount()) ? Integer.valueOf(post.getReplyCount()) : 0;
            // replyCount comes from Integer.valueOf, so a non-empty reply count must be a decimal
            // integer; an absent one counts as 0, which also passes the >= 0 test.
            if (replyCount >= 0 && isCommentShow) {
                //评论点击事件
                holder.commentList.setItemClickListener(new CommentListLayout.ItemClickListener() {
                    @Override
                    public void onItemClick(int commentPosition) {
                        // commentPosition indexes the comments list captured at bind time. A
                        // comment with no replying user, or whose replying user is the stored uid,
                        // is ignored.
                        CommentInfo comment = comments.get(commentPosition);
                        //回复用户id
                        if (comment.getReplyUser() == null || com.norrifen.modifysbapp.util.PrefsUtils.getString("uid").equals(comment.getReplyUser().getUserid())) {//判断是否是自己
                        } else {
                            // Without a stored token a toast is shown instead of starting a reply.
                            if (com.norrifen.modifysbapp.util.ValidationUtils.isEmptyValue(com.norrifen.modifysbapp.util.PrefsUtils.getString("token"))) {
                                com.norrifen.modifysbapp.util.ToastUtils.showToast(context, "功能开发中...");
                            } else {
                                if (null != itemCallback) {
                                    // The reply request carries the row position, the comment
                                    // index, the REPLY action and the user being answered, and is
                                    // handed to the CommentOperator.
                                    com.norrifen.modifysbapp.util.ListViewUtil operation = new com.norrifen.modifysbapp.util.ListViewUtil();
                                    operation.position = position;
                                    operation.itemIndex = commentPosition;
                                    operation.actionType = com.norrifen.modifysbapp.util.ListViewUtil.ActionType.REPLY;
                                    operation.replyUser = comment.getReplyUser();
                                    itemCallback.notifyResult(operation);
                                }
                            }
                        }
                    }
                });
                /*************长按事件*************/
                holder.commentList.setItemLongClickListener(new CommentListLayout.ItemLongClickListener() {
                    // Long presses on comments get an empty handler.
                    @Override
                    public void onItemLongClick(int commentPosition) {
                    }
                });
                // The row's adapter gets the list captured for this post and redraws.
                holder.commentAdapter.setComments(comments);
                holder.commentAdapter.refresh();
                holder.commentList.setVisibility(View.VISIBLE);
            } else {
                holder.commentList.setVisibility(View.GONE);
            }
        } else {
            holder.commentList.setVisibility(View.GONE);
        }

        // Either the fresh inflation or the recycled view, now bound to this post.
        return convertView;
    }

    /**
     * Screen width and height in pixels from the context's display metrics.
     */
    public int getScreenWidth(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Context c) {
        return c.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 根据DPI适配，取上下左右边距
     * @param c
     * @param dp
     *            UI提供的参数，即实际值
     * @return 返回考虑DPI的结果
     */
    public int dpToPx(Context c,int dp){
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: density 1.5 and 15
        // dp give 22.5 + 0.5 = 23; density 2.0 and 20 dp give 40.5, cut to 40.
        return (int)(0.5+getDensity(c)*dp);
    }
    /**
     * Scale factor from the display metrics, for example 2.0 at 320 dpi.
     */
    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 查询收藏状态后弹出更多菜单
     *
     */
    public void toggleFollow(final int position, final String forumId, final String articlesId) {

        // Asks the server whether the user follows the hub and the card, sending hub_id, card_id
        // and the stored uid. The popup opens only when the reply has error 0; a non-zero error, a
        // network error or a cancellation shows nothing.
        Map<String, Object> params = new HashMap<>();
        params.put("hub_id", forumId);
        params.put("card_id", articlesId);
        params.put("userid", uid);
        HttpUtils.post(AppConstants.userConcernPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JSON.parseObject(result);
                if (json.getIntValue("error") == 0) {
                    // getIntValue yields 0 for a missing key, so a reply without concernCard
                    // labels the entry as a new favourite.
                    int hub = json.getIntValue("concernHub");
                    int card = json.getIntValue("concernCard");
                    showMorePopup(context, position, hub, card, forumId);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 点击下面的popwindow菜单
    public void showMorePopup(final Context context, final int position, int hub, int card, String forumId) {

        // Opens the more menu centred over the Activity and dims the window to half opacity until
        // dismissal. context must be an Activity, because the window is reached through a cast.
        View itemPwLayout = LayoutInflater.from(context).inflate(R.layout.post_detail_item_more_pw_layout, null);
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 0.5f;

        // A new focusable popup is created on each call and replaces morePopup, which the request
        // callbacks dismiss.
        morePopup = new PopupWindow(itemPwLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((Activity) context).getWindow().setAttributes(params);
        morePopup.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that a touch outside
        // closes the popup.
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        TextView reportTv = (TextView) itemPwLayout.findViewById(R.id.youxi_item_pw_jubaoTv);
        TextView deleteTv = (TextView) itemPwLayout.findViewById(R.id.youxi_item_pw_delteTv);
        // Of the three entries, only the favourite entry is kept in a field.
        saveTextView = (TextView) itemPwLayout.findViewById(R.id.youxi_item_pw_saveTv);

        // The delete entry needs both conditions: the user is this hub's admin and the post
        // belongs to this hub. uid must be non-null here.
        if (uid.equals(adminUid) && posts.get(position).getHub_id().equals(hubId)) {//如果是版主，可以删除
            deleteTv.setVisibility(View.VISIBLE);
        } else {
            deleteTv.setVisibility(View.GONE);
        }

        // card is the concernCard value: 0 offers to favourite the topic, any other value offers
        // to remove it.
        if (card == 0) {
            saveTextView.setText("收藏话题");
        } else {
            saveTextView.setText("取消收藏话题");
        }
        // This entry calls reportPost, which posts the card to the report path.
        reportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportPost(posts.get(position).getId());
            }
        });
        // This entry calls favouritePost, which posts the card to the favourite path.
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favouritePost(uid, posts.get(position).getId());//收藏话题
            }
        });
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the confirmation dialog opens.
                morePopup.dismiss();
                menuDialog = showDeleteDialog(context, position);
            }
        });
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity however the popup was dismissed: outside touch, back, or
                // an entry's success callback.
                WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                params.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Shows a non-cancelable confirmation dialog built from the delete layout, so only its two
     * buttons close it. Confirming dismisses it and passes the id of the post at position, read
     * from posts at that moment, to itemCallback.deleteCard. The dialog is returned already
     * showing.
     */
    private Dialog showDeleteDialog(Context context,final int position){

        View deleteDialogLayout = LayoutInflater.from(context).inflate(R.layout.delete_zone_posts,null);
        TextView noTextView = (TextView)deleteDialogLayout.findViewById(R.id.delete_posts_cancelTv);
        TextView yesTextView = (TextView)deleteDialogLayout.findViewById(R.id.delete_posts_sureTv);
        final Dialog deleteDialog = new Dialog(context, R.style.recommend_isntall_style);
        deleteDialog.setCancelable(false);
        deleteDialog.show();
        // The content is added after show(), at full width with wrapping height.
        deleteDialog.addContentView(deleteDialogLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        noTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        yesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                if (null != itemCallback) {
                    itemCallback.deleteCard(posts.get(position).getId());
                }
            }
        });
        return deleteDialog;
    }


    /**
     * 举报帖子
     *
     * @param artId
     */
    private void reportPost(final String artId) {
        Map<String, Object> params = new HashMap<>();
        params.put("card_id", artId);
        // The report request carries the card id and the stored crc.
        params.put("crc", crc);
        HttpUtils.post(AppConstants.cardReportPath, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // Either way the server's msg is toasted; only success closes the popup, which is
                // open because the report entry lives in it.
                if (jsonObject.getIntValue("error") == 0) {
                    com.norrifen.modifysbapp.util.ToastUtils.showToast(context, jsonObject.getString("msg"));
                    if (morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                } else {
                    com.norrifen.modifysbapp.util.ToastUtils.showToast(context, jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 收藏帖子和取消收藏
     *
     * @param artId
     */
    private void favouritePost(String userid, final String artId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", userid);
        params.put("card_id", artId);
        // Sends userid and card_id to the concern card path; success closes the popup and then
        // toasts the server's msg, failure only toasts it.
        HttpUtils.post(AppConstants.concernCardPath, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getIntValue("error") == 0) {
                    if (morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                    com.norrifen.modifysbapp.util.ToastUtils.showToast(context, jsonObject.getString("msg"));
                } else {
                    com.norrifen.modifysbapp.util.ToastUtils.showToast(context, jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 点赞
     *
     * @param postViewHolder view
     * @param post           PostBean
     */
    private void likePost(final PostViewHolder postViewHolder, final PostBean post) {
        Map<String, Object> params = new HashMap<>();
        // An empty count is treated as "0" before the request is made.
        final String likedSupport = com.norrifen.modifysbapp.util.ValidationUtils.isNotEmptyValue(support) ? support : "0";
        params.put("card_id", cardId);
        // A GET with only card_id; on success the count is raised locally rather than read from
        // the reply.
        HttpUtils.get(AppConstants.cardDiggPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // Only error 0 updates the row; on failure the post stays unclicked, so a later
                // tap tries again.
                if (jsonObject.getInteger("error") == 0) {
                    postViewHolder.praiseIcon.setImageResource(R.drawable.icon_like_pink);
                    // likedSupport holds the count read when the row was tapped, so a value of "12"
                    // shows "13", and an empty one counts as 0. A non-empty one must be a decimal
                    // integer string, or Integer.valueOf throws before the count and the clicked
                    // flag are updated.
                    postViewHolder.praiseText.setText("" + (Integer.valueOf(likedSupport) + 1));
                    // The new count is written back to the post so the next bind shows it.
                    post.setSupport("" + (Integer.valueOf(likedSupport) + 1));
                    // Marks the post so later taps are ignored and rebinding shows the pink icon.
                    post.setClicked(true);
                    postViewHolder.praiseText.setClickable(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Callback taking a row position, installed with setActionListener.
     */
    public interface PostActionListener {
        void onAction(int position);
    }

    /**
     * Caches the row's child views found at inflation; stored as the row view's tag.
     */
    public class PostViewHolder {
        ImageView userIcon;    //用户头像
        TextView nameText;    //用户昵称
        RatingBar scoreBar;     //评分
        TextView dateText;   //发表时间
        TextView clientText;        //设备型号
        TextView contentText;   //内容
        TextView showAllText;       //全文
        ImageView unusedIcon;
        RelativeLayout activityLayout;      //视频播放控件
        LinearLayout appLayout;             //引用游戏控件
        ImageView appIcon;                  //游戏图标
        TextView appNameText;               //游戏名称
        TextView appDescribeText;           //游戏简介
        TextView praiseText;             //点赞数
        TextView discussText;               //评论数
        ImageView editIcon;             //头衔图标
        ImageView deleteIcon;            //删除
        TextView topText;
        PostGridlayout imageGrid;
        ImageView moreIcon;
        CommentListLayout commentList;
        public CommentListAdapter commentAdapter;
        ImageView genderIcon;
        ImageView levelIcon;
        ImageView praiseIcon;
        LinearLayout praiseLayout;
        RelativeLayout contentLayout;
        LinearLayout groupLayout;
        /**
         * Padding of contentLayout as left, top, right, bottom, captured before any bubble padding
         * changes it.
         */
        int[] contentPadding;
    }


}
