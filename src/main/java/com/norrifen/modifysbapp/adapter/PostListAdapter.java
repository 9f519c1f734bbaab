/*
 * Binds PostBean posts to list rows and handles each row's actions: praise, opening a profile or
 * game page, replying to comments, and a "more" menu for the topic's favourite state, reporting
 * and deletion. getView inflates a row once, caches its views in a ViewHolder, and on every bind
 * first restores the inflate-time text, drawables and padding before applying the current post.
 * Each network action posts a parameter map through HttpUtil and treats a fastjson "error" value
 * of 0 as success. Discuss taps, comment replies and confirmed deletes are passed to the
 * CommentOperator given to setCallback, and are dropped when none is set. The adapter fields
 * cardId and popupWindow are shared by all rows: a praise tap writes cardId before praiseCard
 * reads it, and the report and favourite requests dismiss whichever menu popupWindow last held.
 */
package com.norrifen.modifysbapp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.norrifen.modifysbapp.activity.AppContentPagerActivity;
import com.norrifen.modifysbapp.activity.OtherPersonalTrendsActivity;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.emoji.EmojiParser;
import com.norrifen.modifysbapp.emoji.EmojiUtils;
import com.norrifen.modifysbapp.model.CommentInfo;
import com.norrifen.modifysbapp.model.ImageInfo;
import com.norrifen.modifysbapp.model.PostBean;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.CommentOperator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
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
 * Every row uses the zone_detail_post_list_item layout, and each row owns a nested
 * CommentListAdapter that is created when the row is inflated.
 */
public class PostListAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so appendItems and resetItems work before any data is set. The list
     * constructor replaces it with the caller's own list object.
     */
    private List<PostBean> items = new ArrayList<>();
    private Context context;
    private String userId;
    /**
     * Public, so it can be assigned directly as well as through setListener.
     */
    public OnItemActionListener listener;
    /**
     * Gets discuss taps, comment replies and confirmed deletes. When it is null, those actions are
     * ignored.
     */
    private CommentOperator callback;
    /**
     * ownerId and hubId default to empty strings. The delete entry in the more menu is shown only
     * when they match the current user and the post's hub.
     */
    private String ownerId = "";
    private String hubId = "";
    private LayoutInflater inflater;
    /**
     * Holds the most recently shown delete confirmation, whether it was opened from the row icon
     * or from the more menu.
     */
    private Dialog deleteDialog;
    /**
     * Holds the latest more-menu popup. The success handlers of deleteCard and reportUser dismiss
     * whatever popup it refers to when the response arrives.
     */
    PopupWindow popupWindow;
    TextView saveTv;
    /**
     * Read from the "crc" preference in the constructors and sent with the CARD_REPORT request.
     */
    private String crcValue;
    /**
     * Written by a praise tap for the tapped row and read by praiseCard as the card_id, so the
     * value belongs to the last row tapped.
     */
    private String cardId;
    private String supportCount;

    /**
     * userId and crcValue are read from preferences once, here. getView and the menus use this
     * snapshot, while the avatar and comment-item taps read the "uid" preference again at tap
     * time.
     */
    public PostListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        userId = PrefsUtils.getString("uid");
        this.crcValue = PrefsUtils.getString("crc");
    }


    /**
     * Passing the owner id and hub id lets showMorePopup decide whether the current user may
     * delete a post in this hub.
     */
    public PostListAdapter(Context context, String ownerId, String hubId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.ownerId = ownerId;
        this.hubId = hubId;
        userId = PrefsUtils.getString("uid");
        this.crcValue = PrefsUtils.getString("crc");
    }


    /**
     * Stores the given list object itself, so appendItems and resetItems change the caller's list
     * too.
     */
    public PostListAdapter(Context context, List<PostBean> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        userId = PrefsUtils.getString("uid");
        this.crcValue = PrefsUtils.getString("crc");
    }


    // 不读取用户信息
    public PostListAdapter(Context context, boolean flag) {
        // Skips the preference reads, so userId and crcValue stay null.
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }


    /**
     * 回调
     */
    public void setCallback(CommentOperator callback) {
        this.callback = callback;
    }

    /**
     * 设置监听器
     */
    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * 获取数据项
     */
    public List<PostBean> getItems() {
        // Returns the live list, not a copy, so changes to it show up on the next
        // notifyDataSetChanged.
        return items;
    }

    /**
     * 设置数据项
     */
    public void setItems(List<PostBean> items) {
        // A null list is ignored and the old data stays. This method does not call
        // notifyDataSetChanged, so the caller must refresh the view.
        if (items != null) {
            this.items = items;
        }
    }

    /**
     * 向集合末尾追加数据
     */
    public void appendItems(List<PostBean> newItems) {
        // newItems must not be null. The new posts go after the existing ones and the list is
        // refreshed.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * 向集合头部追加数据
     */
    public void resetItems(List<PostBean> newItems) {
        // Prepends newItems by building the combined order inside newItems itself. For example,
        // with items [A, B] and newItems [C], newItems becomes [C, A, B], items is emptied, and
        // items is then refilled as [C, A, B]. The caller's newItems list is changed by this.
        newItems.addAll(items);
        // removeAll with the list itself as the argument removes every element, which leaves items
        // empty while keeping the same list object.
        items.removeAll(items);
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, possible through the list constructor, reports zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // position must lie within the list, because List.get throws for an index out of range.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row index serves as the id, so ids are not stable when resetItems inserts posts at
        // the head.
        return position;
    }


    /**
     * Binds one post to a recycled or newly inflated row. Every view whose state depends on the
     * post is set on both branches of each check, so values left over from an earlier post are
     * overwritten. Click listeners are re-created on each bind and capture this position and post.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.zone_detail_post_list_item, null);

            // The top label's text and compound drawables are saved at inflate time so that a row
            // reused after a "topType3" post can get its original look back.
            holder.topTv = (TextView) convertView.findViewById(R.id.text_top);
            holder.topText = holder.topTv.getText();
            holder.topDrawables = holder.topTv.getCompoundDrawables();

            holder.userIcon = (ImageView) convertView.findViewById(R.id.post_list_item_userIcon_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.post_list_item_name_tv);
            holder.scoreBar = (RatingBar) convertView.findViewById(R.id.post_list_item_score_Rab);
            holder.dateTv = (TextView) convertView.findViewById(R.id.post_list_item_date_tv);
            holder.clientTv = (TextView) convertView.findViewById(R.id.post_list_item_client_tv);
            holder.editIv = (ImageView) convertView.findViewById(R.id.post_list_item_edit_iv);
            holder.deleteIv = (ImageView) convertView.findViewById(R.id.post_list_item_delete_iv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.post_list_item_content_tv);
            holder.showAllTv = (TextView) convertView.findViewById(R.id.post_list_item_showall_tv);
            holder.activityPlay = (RelativeLayout) convertView.findViewById(R.id.activity_play);
            holder.imagesGrid = (PostGridlayout) convertView.findViewById(R.id.post_list_item_img_postgridlayout);
            holder.appLayout = (LinearLayout) convertView.findViewById(R.id.post_list_item_applayout);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.post_list_item_appiconIv);
            holder.appNameTv = (TextView) convertView.findViewById(R.id.post_list_item_appname_tv);
            holder.appDescTv = (TextView) convertView.findViewById(R.id.post_list_item_appdescrible_tv);
            holder.praiseTv = (TextView) convertView.findViewById(R.id.post_list_item_praise_tv);
            holder.discussTv = (TextView) convertView.findViewById(R.id.post_list_item_disscuss_tv);
            holder.moreIv = (ImageView) convertView.findViewById(R.id.post_list_item_more_iv);
            holder.commentList = (CommentListLayout) convertView.findViewById(R.id.post_list_item_commentListview);
            // Each row gets its own comment adapter, which is reused whenever the row is recycled.
            holder.commentAdapter = new CommentListAdapter(context);
            holder.commentList.setAdapter(holder.commentAdapter);
            holder.genderIv = (ImageView) convertView.findViewById(R.id.post_list_item_gender_iv);
            holder.levelIv = (ImageView) convertView.findViewById(R.id.post_list_level_iv);
            holder.praiseIv = (ImageView) convertView.findViewById(R.id.post_list_item_praise_iv);
            holder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.post_list_item_praise_layout);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.post_list_content_layout);
            // The content layout's padding is saved in left, top, right, bottom order. Each bind
            // restores it before a comment frame may replace it with 20dp padding.
            holder.contentPadding = new int[]{holder.contentLayout.getPaddingLeft(), holder.contentLayout.getPaddingTop(),
                    holder.contentLayout.getPaddingRight(), holder.contentLayout.getPaddingBottom()};
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The post is read here, but the avatar, praise, delete and more-menu listeners read
        // items.get(position) again at click time.
        final PostBean post = items.get(position);


        // Only "topType3" replaces the text and drops the compound drawables. Other non-empty
        // types show topTv with the text and drawables the view had when inflated.
        if (ValidationUtils.isNotEmptyValue(post.getToptype())) {
            holder.topTv.setVisibility(View.VISIBLE);
            if (post.getToptype().equals("topType3")) {
                holder.topTv.setText("他的帖子");
                holder.topTv.setCompoundDrawables(null, null, null, null);

            } else {
                holder.topTv.setText(holder.topText);
                holder.topTv.setCompoundDrawables(holder.topDrawables[0], holder.topDrawables[1],
                        holder.topDrawables[2], holder.topDrawables[3]);
            }

        } else {
            holder.topTv.setVisibility(View.GONE);
        }


        // Placeholder and error images are the same gray circle, so a failed load looks like an
        // avatar that is still loading.
        Glide.with(context).load(post.getUser_avatar()).bitmapTransform(new CircleTransform(context)).crossFade()
                .placeholder(R.drawable.gray_circle).error(R.drawable.gray_circle).into(holder.userIcon);
        // The tag is set to the nickname just before it is compared, so the branch below runs
        // whenever the nickname is not null.
        holder.nameTv.setTag(post.getUser_nickname());

        if (holder.nameTv.getTag() != null && holder.nameTv.getTag().equals(post.getUser_nickname())) {
            // User id "1" is shown with a red name. Elsewhere in this adapter, the avatar tap does
            // not open a profile for user id "1".
            if ("1".equals(post.getUser_id())) {
                holder.nameTv.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.nameTv.setTextColor(context.getResources().getColor(R.color.black_555555));
            }
            holder.nameTv.setText(post.getUser_nickname());
        }
        // The score must parse as a float, so "4.5" rates the bar at 4.5 stars. When the score is
        // empty, the star count is set to zero and the bar is hidden.
        if (!ValidationUtils.isEmptyValue(post.getScore())) {
            holder.scoreBar.setVisibility(View.VISIBLE);
            float score = Float.valueOf(post.getScore());
            holder.scoreBar.setRating(score);
        } else {
            holder.scoreBar.setNumStars(0);
            holder.scoreBar.setVisibility(View.GONE);
        }
        holder.dateTv.setText(ListViewUtil.formatTime(post.getCreat_at()));
        holder.clientTv.setText(post.getEquipment());

        if (ValidationUtils.isNotEmptyValue(post.getUser_honor_icon())) {
            holder.editIv.setVisibility(View.VISIBLE);
            Glide.with(context).load(post.getUser_honor_icon()).error(R.drawable.gray_bg).into(holder.editIv);
        } else {
            holder.editIv.setVisibility(View.GONE);
        }

        if (ValidationUtils.isNotEmptyValue(post.getUser_level_icon())) {
            holder.levelIv.setVisibility(View.VISIBLE);
            Glide.with(context).load(post.getUser_level_icon()).error(R.drawable.gray_bg).into(holder.levelIv);
        } else {
            holder.levelIv.setVisibility(View.GONE);
        }

        if (ValidationUtils.isNotEmptyValue(post.getUser_gender())) {
            holder.genderIv.setVisibility(View.VISIBLE);
            // Only the exact value "boy" selects the boy icon. Any other non-empty gender shows
            // the girl icon.
            if ("boy".equals(post.getUser_gender())) {
                holder.genderIv.setImageResource(R.drawable.sexy_boy);
            } else {
                holder.genderIv.setImageResource(R.drawable.sexy_girl);
            }
        } else {
            holder.genderIv.setVisibility(View.GONE);
        }

        // A recycled row still holds the badge images of its previous post, so they are cleared
        // before this post's badges are added.
        holder.groupLayout.removeAllViews();
        if (ValidationUtils.isNonEmptyList(post.getXunzhang())) {
            for (int i = 0; i < post.getXunzhang().size(); i++) {
                ImageView imageView = new ImageView(context);
                // Badge size scales with screen width, and the multiplication comes before the
                // division so integer math keeps precision. A 1080 px screen gives 1080 * 74 /
                // 1280 = 62 px, truncated from 62.4.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(VqsApp.screenWidth * 74 / 1280, VqsApp.screenWidth * 74 / 1280);
                imageView.setLayoutParams(layoutParams);
                Glide.with(context).load(post.getXunzhang().get(i)).error(R.drawable.gray_bg).into(imageView);
                imageView.setPadding(0, 4, 10, 4);
                holder.groupLayout.addView(imageView);
            }
        }

        if (!ValidationUtils.isEmptyValue(post.getContent())) {
            // The show-all label is tagged with the author's user id.
            holder.showAllTv.setTag(post.getUser_id());
            holder.contentTv.setVisibility(View.VISIBLE);
            // System messages show in full with no show-all label. Other posts are capped at 5
            // lines, and show-all appears when the raw content is longer than 100 characters, so
            // 120 characters shows it and 80 does not.
            if (post.isSystemMsg()) {
                holder.contentTv.setMaxLines(Integer.MAX_VALUE);
                holder.contentTv.setMaxEms(Integer.MAX_VALUE);
                holder.showAllTv.setVisibility(View.GONE);
            } else {
                holder.contentTv.setMaxLines(5);
                if (post.getContent().length() > 100) {
                    holder.showAllTv.setVisibility(View.VISIBLE);
                } else {
                    holder.showAllTv.setVisibility(View.GONE);
                }

                holder.contentTv.setMaxEms(100);
            }

            // Content with emoji tags is turned into a spannable with emoji images. All other
            // content is rendered as HTML.
            if (EmojiUtils.containsEmojiTag(post.getContent())) {
                String message = EmojiParser.getInstance(context).parseEmoji(post.getContent());
                SpannableString strContent = EmojiUtils.buildEmojiText(context, message);
                holder.contentTv.setText(strContent);
            } else {
                holder.contentTv.setText(Html.fromHtml(post.getContent()));
            }

        } else {
            holder.contentTv.setVisibility(View.GONE);
        }
        if (ValidationUtils.isNotEmptyValue(post.getVedioUrl())) {
            holder.activityPlay.setVisibility(View.VISIBLE);
            // The previous thumbnail is removed and a new one is added at index 0, so the play
            // layout holds exactly one thumbnail, drawn behind its other children.
            holder.activityPlay.removeView(holder.videoIcon);
            holder.videoIcon = new ImageView(context);
            holder.videoIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.activityPlay.addView(holder.videoIcon, 0, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(context).load(post.getVedioUrl()).asBitmap().error(R.drawable.gray_bg).into(holder.videoIcon);
        } else {
            holder.activityPlay.setVisibility(View.GONE);
        }

        // The background and padding are reset so that a comment frame applied to an earlier post
        // does not remain on this row.
        holder.contentLayout.setBackgroundDrawable(null);
        holder.contentLayout.setPadding(holder.contentPadding[0], holder.contentPadding[1],
                holder.contentPadding[2], holder.contentPadding[3]);
        final List imageUrls = post.getImageUrls();

        // When there are image URLs, the grid shows post.getImages(), which must then be non-null.
        // Both size branches do the same thing.
        if (ValidationUtils.isNonEmptyList(imageUrls)) {
            holder.imagesGrid.setVisibility(View.VISIBLE);

            final List<ImageInfo> images = post.getImages();
            if (images.size() == 1) {
                holder.imagesGrid.setVisibility(View.VISIBLE);
                holder.imagesGrid.setImagesData(images);
            } else {
                holder.imagesGrid.setVisibility(View.VISIBLE);
                holder.imagesGrid.setImagesData(images);
            }
        } else {
            // The comment frame is used only for posts without images. It adds 20dp of padding on
            // every side and a background chosen from the pinglunkuang value.
            int padding = ListViewUtil.dipToPx(context, 20);
            if (ValidationUtils.isNotEmptyValue(post.getPinglunkuang())) {
                if (ValidationUtils.isEmptyObject(post.getImageUrls())) {
                    holder.contentLayout.setPadding(padding, padding, padding, padding);
                    int pinglunkuangId = ListViewUtil.parseMargin(post.getPinglunkuang());
                    ListViewUtil.applyBackground(context, holder.contentLayout, pinglunkuangId);

                } else {
                    holder.contentLayout.setBackgroundDrawable(null);
                }
            } else {
                holder.contentLayout.setBackgroundDrawable(null);
            }
            holder.imagesGrid.setVisibility(View.GONE);
        }
        // Tapping grid item pos opens the image viewer at that index over the post's image URL
        // list.
        holder.imagesGrid.setMonItemClickListerner(new PostGridlayout.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int pos) {
                if (imageUrls.size() > 0) {
                    ListViewUtil.openImageViewer(context, pos, imageUrls);
                }
            }

        });
        if (ValidationUtils.isNotEmptyValue(post.getGame_title())) {
            holder.appLayout.setVisibility(View.VISIBLE);
            Glide.with(context).load(post.getGame_icon()).crossFade().bitmapTransform(new RoundedCornersTransformation(context)).into(holder.appIcon);
            holder.appNameTv.setText(post.getGame_title());
            holder.appDescTv.setText(post.getGame_briefContent());
        } else {
            holder.appLayout.setVisibility(View.GONE);
        }
        // System messages hide the praise and discuss counts. Other posts show the count strings,
        // or "0" when they are empty.
        if (post.isSystemMsg()) {
            holder.praiseTv.setVisibility(View.GONE);
            holder.discussTv.setVisibility(View.GONE);
        } else {
            holder.praiseTv.setVisibility(View.VISIBLE);
            holder.discussTv.setVisibility(View.VISIBLE);
            if (ValidationUtils.isNotEmptyValue(post.getSupport())) {
                holder.praiseTv.setText(post.getSupport());
            } else {
                holder.praiseTv.setText("0");
            }

            if (ValidationUtils.isNotEmptyValue(post.getReplyCount())) {
                holder.discussTv.setText(post.getReplyCount());
            } else {
                holder.discussTv.setText("0");
            }
        }


        // Opens the game page and passes the post's gameid as "appId". The listener is set even
        // when the app layout is hidden.
        holder.appLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("appId", post.getGameid());
                AppNavigator.startActivityWithBundle(context, AppContentPagerActivity.class, bundle);
            }
        });

        // Opens another user's trends page only when the post has a user id, is not a system
        // message, is not by the current user, and is not by user id "1".
        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ValidationUtils.isNotEmptyValue(items.get(position).getUser_id()) && !post.isSystemMsg()) {
                    if (!items.get(position).getUser_id().equals(PrefsUtils.getString("uid"))) {
                        if (!"1".equals(items.get(position).getUser_id())) {
                            Intent intent = new Intent(context, OtherPersonalTrendsActivity.class);
                            intent.putExtra("userid", items.get(position).getUser_id());
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
        // The praise count is tagged with the support string that is current when the row is
        // bound.
        holder.praiseTv.setTag(items.get(position).getSupport());
        final ViewHolder finalHolder = holder;
        // cardId and supportCount are adapter fields shared by all rows. cardId must be set before
        // praiseCard runs, because praiseCard reads it rather than the post.
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A post already marked clicked sends no request. praiseCard sets that mark only
                // after the server reports success.
                if (!post.isClicked()) {
                    cardId = items.get(position).getId();
                    supportCount = items.get(position).getSupport();
                    praiseCard(finalHolder, post);
                }

            }
        });

        // Non-system posts get a pink or gray like icon based on the clicked mark. A discuss tap
        // sends a PUBLIC result carrying the row position.
        if (!post.isSystemMsg()) {
            if (post.isClicked()) {
                holder.praiseIv.setImageResource(R.drawable.icon_like_pink);
            } else {
                holder.praiseIv.setImageResource(R.drawable.icon_like_gray);
            }
            holder.discussTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        ListViewUtil result = new ListViewUtil();
                        result.position = position;
                        result.actionType = ListViewUtil.ActionType.PUBLIC;
                        callback.notifyResult(result);
                    }
                }
            });
        }
        //如果不是系统消息
        if (!post.isSystemMsg()) {
            //如果登陆
            if (ValidationUtils.isNotEmptyValue(userId)) {
                //作者
                if (post.getUser_id().equals(userId)) {
                    // Both logged-in branches set the same visibility. In every branch the delete
                    // icon stays hidden, and the more icon shows only for a logged-in user on a
                    // non-system post.
                    holder.deleteIv.setVisibility(View.GONE);
                    holder.moreIv.setVisibility(View.VISIBLE);
                }
                //非作者
                else {
                    holder.deleteIv.setVisibility(View.GONE);
                    holder.moreIv.setVisibility(View.VISIBLE);
                }
            }
            //未登录
            else {
                holder.deleteIv.setVisibility(View.GONE);
                holder.moreIv.setVisibility(View.GONE);
            }
        } else {
            holder.deleteIv.setVisibility(View.GONE);
            holder.moreIv.setVisibility(View.GONE);
        }
        holder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirmation dialog and keeps a reference to it in deleteDialog.
                deleteDialog = showDeleteDialog(context, position);
            }
        });

        // The more-menu listener is attached only to posts with a user id. It first asks the
        // server for the post's concern state and then opens the menu.
        if (items.get(position).getUser_id() != null) {
            holder.moreIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    concernCard(position, post.getHub_id(), post.getId());
                }
            });
        }
        // Comments are shown only when the list is non-empty and the post's hasComment returns
        // true.
        final List<CommentInfo> comments = post.getComments();
        boolean isAllComments = post.hasComment();
        // 评论
        if (ValidationUtils.isNonEmptyList(comments)) {
            //列表没有评论 且没有进入过详情 不显示该地域
            if ((ValidationUtils.isNotEmptyValue(post.getReplyCount()) ? Integer.valueOf(post.getReplyCount()) : 0) >= 0 && isAllComments) {
                // Reply count must parse as an integer, and an empty one counts as 0. The list is
                // filled and shown only when it is at least 0 and the post reports hasComment.
                holder.commentList.setItemClickListener(new CommentListLayout.ItemClickListener() {

                    @Override
                    public void onItemClick(int pos) {
                        CommentInfo comment = comments.get(pos);
                        // Tapping a comment with no reply user, or whose reply user is the current
                        // user, does nothing. Any other comment sends REPLY with the row position,
                        // the comment index and that user.
                        if (comment.getReplyUser() != null && !PrefsUtils.getString("uid").equals(comment.getReplyUser().getUserid())) {
                            if (callback != null) {
                                ListViewUtil result = new ListViewUtil();
                                result.position = position;
                                result.itemIndex = pos;
                                result.actionType = ListViewUtil.ActionType.REPLY;
                                result.replyUser = comment.getReplyUser();
                                callback.notifyResult(result);
                            }
                        }

                    }
                });
                holder.commentList.setItemLongClickListener(new CommentListLayout.ItemLongClickListener() {

                    @Override
                    public void onItemLongClick(final int pos) {
                    }
                });
                // The row's comment adapter gets this post's comments and is refreshed before the
                // list is made visible.
                holder.commentAdapter.setComments(comments);
                holder.commentAdapter.refresh();
                holder.commentList.setVisibility(View.VISIBLE);

            } else {
                holder.commentList.setVisibility(View.GONE);
            }

        } else {
            holder.commentList.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Screen width and height are the current display metrics in pixels.
     */
    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts dp to pixels by rounding to the nearest pixel. For 20dp, a density of 3.0 gives
     * 60.5, truncated to 60, and a density of 1.5 gives 30.5, truncated to 30.
     */
    public int dpToPx(Context context, int dp) {
        return (int) (dp * getDensity(context) + 0.5);
    }

    /**
     * item中点击事件响应接口
     */
    public interface OnItemActionListener {

        public void onItemAction(int position);

    }


    /**
     * Holds the views of one row together with the topText, topDrawables and contentPadding values
     * saved at inflate time, which each bind restores. videoIcon is replaced on every bind that
     * has a video.
     */
    public class ViewHolder {

        ImageView userIcon;
        TextView nameTv;
        RatingBar scoreBar;
        TextView dateTv; // 时间控件
        TextView clientTv;
        TextView contentTv;
        TextView showAllTv;
        ImageView badgeIcon;
        ImageView videoIcon;
        RelativeLayout activityPlay;
        LinearLayout appLayout;
        ImageView appIcon;
        TextView appNameTv;
        TextView appDescTv;
        TextView praiseTv;
        TextView discussTv;
        ImageView editIv;
        ImageView deleteIv;
        TextView topTv;
        PostGridlayout imagesGrid;
        ImageView moreIv;
        CommentListLayout commentList;
        public CommentListAdapter commentAdapter;
        ImageView genderIv;
        ImageView levelIv;
        ImageView praiseIv;
        LinearLayout praiseLayout;
        RelativeLayout contentLayout;
        LinearLayout groupLayout;
        CharSequence topText;
        Drawable[] topDrawables;
        int[] contentPadding;
    }

    /**
     * Posts hub_id, card_id and userid to USER_CONCERN. On error 0, it passes the returned
     * concernHub and concernCard integers to showMorePopup. fastjson's getIntValue yields 0 for a
     * missing key. A failed request or a non-zero error shows nothing.
     */
    public void concernCard(final int position, final String hubId, String cardId) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("hub_id", hubId);
        paramsMap.put("card_id", cardId);
        paramsMap.put("userid", userId);

        HttpUtil.post(AppConstants.USER_CONCERN, paramsMap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                int error = jsonObject.getIntValue("error");
                if (error == 0) {
                    int concernHub = jsonObject.getIntValue("concernHub");
                    int concernCard = jsonObject.getIntValue("concernCard");
                    showMorePopup(context, position, concernHub, concernCard, hubId);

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
     * context must be an Activity, because the window is dimmed through a cast. The window alpha
     * is set to 0.5 while the popup is open, and the dismiss listener sets it back to 1.
     */
    public void showMorePopup(final Context context, final int position, int concernHub, int concernCard, String postHubId) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.post_detail_item_more_pw_layout, null);

        WindowManager.LayoutParams attributes = ((Activity) context).getWindow().getAttributes();
        attributes.alpha = 0.5f;
        popupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((Activity) context).getWindow().setAttributes(attributes);
        popupWindow.setOutsideTouchable(true);
        // Gives the popup a background, which older platform versions need before an outside touch
        // will dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        TextView reportTv = (TextView) convertView.findViewById(R.id.youxi_item_pw_jubaoTv);
        TextView deleteTv = (TextView) convertView.findViewById(R.id.youxi_item_pw_delteTv);
        saveTv = (TextView) convertView.findViewById(R.id.youxi_item_pw_saveTv);

        // The delete entry shows only when the current user is the adapter's ownerId and the
        // post's hub equals the adapter's hubId field. The postHubId argument is not used in this
        // check.
        if (userId.equals(ownerId) && items.get(position).getHub_id().equals(hubId)) {
            deleteTv.setVisibility(View.VISIBLE);
        } else {
            deleteTv.setVisibility(View.GONE);
        }
        // A concernCard value of 0 shows "收藏话题". Any other value shows "取消收藏话题".
        if (concernCard == 0) {
            saveTv.setText("收藏话题");
        } else {
            saveTv.setText("取消收藏话题");
        }
        // The report entry sends the post's id through deleteCard to CARD_REPORT. The save entry
        // sends userId and the post id through reportUser to CONCERN_CARD.
        reportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCard(items.get(position).getId());

            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                reportUser(userId, items.get(position).getId());
            }
        });
        // The menu is dismissed before the confirmation dialog opens, so only one of the two is
        // shown at a time.
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                deleteDialog = showDeleteDialog(context, position);
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = ((Activity) context).getWindow().getAttributes();
                attributes.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(attributes);
            }
        });

    }

    /**
     * 删除提示弹窗
     */
    @SuppressLint("InflateParams")
    private Dialog showDeleteDialog(Context context, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.delete_zone_posts, null);
        TextView cancel = (TextView) view.findViewById(R.id.delete_posts_cancelTv);
        TextView sure = (TextView) view.findViewById(R.id.delete_posts_sureTv);
        final Dialog dialog = new Dialog(context, R.style.recommend_isntall_style);
        // The dialog cannot be cancelled by the back key or an outside touch, so it closes only
        // through its cancel and confirm buttons.
        dialog.setCancelable(false);
        dialog.show();
        // The content view is added after show(), and the dialog is sized to full width.
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirming dismisses the dialog and passes the post's id, looked up at tap time, to the
        // callback's deleteCard. The adapter does not remove the row itself.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.deleteCard(items.get(position).getId());
                }

            }
        });

        return dialog;
    }


    /**
     * Posts card_id and the crc value to CARD_REPORT and shows the server's "msg" text as a toast
     * for any error value. The menu popup is dismissed only on error 0.
     */
    private void deleteCard(String cardId) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("card_id", cardId);
        paramsMap.put("crc", crcValue);

        HttpUtil.post(AppConstants.CARD_REPORT, paramsMap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                int error = jsonObject.getIntValue("error");
                if (error == 0) {
                    ToastUtils.showToast(context, jsonObject.getString("msg"));
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                } else {
                    ToastUtils.showToast(context, jsonObject.getString("msg"));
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
     * Posts userid and card_id to CONCERN_CARD. On error 0, it dismisses the menu popup if it is
     * showing and then shows the server's "msg". Any other error shows only the message.
     */
    private void reportUser(String userId, String cardId) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userid", userId);
        paramsMap.put("card_id", cardId);

        HttpUtil.post(AppConstants.CONCERN_CARD, paramsMap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                int error = jsonObject.getIntValue("error");
                if (error == 0) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    ToastUtils.showToast(context, jsonObject.getString("msg"));
                } else {
                    ToastUtils.showToast(context, jsonObject.getString("msg"));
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
     * The request uses the cardId field set by the tapping row. On success the count shows the
     * post's support at tap time plus 1 (for example "7" becomes "8", and empty counts as 0), and
     * the post is marked clicked so a rebind shows the pink icon.
     */
    private void praiseCard(final ViewHolder finalHolder, final PostBean post) {
        // The count is taken from the post before the request is sent. It must parse as an
        // integer, and an empty value counts as "0".
        final String count = ValidationUtils.isNotEmptyValue(post.getSupport()) ? post.getSupport() : "0";
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("card_id", cardId);
        HttpUtil.post(AppConstants.CARD_DIGG, paramsMap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                Integer error = jsonObject.getInteger("error");
                if (error == 0) {
                    finalHolder.praiseIv.setImageResource(R.drawable.icon_like_pink);
                    finalHolder.praiseTv.setText((Integer.valueOf(count) + 1) + "");
                    post.setSupport((Integer.valueOf(count) + 1) + "");
                    post.setClicked(true);
                    // The count label becomes non-clickable. The tap guard in getView depends on
                    // post.isClicked, which is set on the line above.
                    finalHolder.praiseTv.setClickable(false);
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
