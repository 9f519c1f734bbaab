/*
 * Holds one recommendation block, made of a title row, a subtitle and a horizontal RecyclerView,
 * and can fetch a related-games list into a given RecyclerView. The constructor that takes a
 * context and parent view looks up the views and gives the list a horizontal LinearLayoutManager.
 * bind fills the titles for a PositionDataBean and wires the title-row and close clicks. It then
 * decides whether the content area shows, using the tag and the dismissed flag that a close leaves
 * behind. loadRecommend requests recommendations for a game id and, when the error code is zero,
 * installs a RRecommendItemThreeAdapter, which refresh later redraws.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.RRecommendItemAdapter;
import com.norrifen.modifysbapp.adapter.RRecommendItemThreeAdapter;
import com.norrifen.modifysbapp.adapter.RecommendHorizontalAdapter2;
import com.norrifen.modifysbapp.adapter.HorizontalAppAdapter;
import com.norrifen.modifysbapp.adapter.RecommendListAdapter;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.PositionDataBean;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.view.CommentListLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class RecommendHolder {
    private Context context;
    public CommentListLayout commentList;
    CommentListLayout subCommentList;

    private RecyclerView listView;
    RecommendListAdapter articleAdapter;
    HorizontalAppAdapter gameAdapter;
    RRecommendItemAdapter recommendAdapter;
    RRecommendItemThreeAdapter threeAdapter;
    RecommendHorizontalAdapter2 commentAdapter;

    private ImageView closeIcon;
    RecyclerView recyclerView;


    TextView titleTv;
    TextView updateTv;
    RelativeLayout titleLayout;
    RelativeLayout contentLayout;


    /**
     * Leaves the context and every view null, so only loadRecommend and refresh, which do not
     * touch the views, can be used on such a holder.
     */
    public RecommendHolder(){

    }

    public RecommendHolder(Context context, View parent) {
        this.context=context;
        initViews(parent);
    }

    /**
     * The position passed to the latest bind; it is compared with contentLayout's tag to decide
     * visibility.
     */
    private PositionDataBean positionInfo;

    private void initViews(View parent) {
        titleTv = parent.findViewById(R.id.recommend_item_one_title_tv);
        updateTv = parent.findViewById(R.id.recommend_item_one_update_tv);
        titleLayout = parent.findViewById(R.id.recommend_title_layout);
        listView = parent.findViewById(R.id.recommend_item_one_recyclerview);


        LinearLayoutManager manager=new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(manager);



    }

    /**
     * The context argument replaces the one from the constructor and is the one the click
     * listeners capture.
     */
    public void bind(PositionDataBean positionData, final Context context) {
        positionInfo = positionData;
        this.context=context;

        titleTv.setText(positionData.getPosition_info().getTitle());
        updateTv.setText(positionData.getPosition_info().getSecond_title());

        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bind installs a fresh listener that captures this positionData, so a tap
                // navigates with the currently bound position's info and its relation_turn value.
                AppNavigator.handleInfoClick(context, positionData.getPosition_info(), positionData.getPosition_info().getRelation_turn());

            }
        });
        // Closing hides the content and remembers which position it was closed for
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissed = true;
                contentLayout.setVisibility(View.GONE);
                contentLayout.setTag(positionData);
            }
        });

        // Content is made visible first, so a view hidden for an earlier position starts visible
        // before the tag check decides.
        contentLayout.setVisibility(View.VISIBLE);

        // Content is hidden only when the tag left by a close equals this position (by equals) and
        // dismissed is true; with no tag or another position's tag it shows.
        if (contentLayout.getTag() != null && contentLayout.getTag().equals(positionInfo)) {
            if (!dismissed) {
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);

        }



    }


    /**
     * Kept per holder, not per position: once a close sets it, it stays true, and it hides content
     * only while the tag matches the bound position.
     */
    boolean dismissed = false;

    /**
     * recyclerView is the caller's list, not the listView field. It gets its adapter only inside
     * the success callback, once a response with error 0 arrives.
     */
    public void loadRecommend(final Context context, String gameid, final RecyclerView recyclerView) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameid", gameid);

        HttpUtil.request(AppConstants.GAME_RECOMMEND_URL, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    // fastjson's getIntValue yields 0 when "error" is absent, so a response
                    // without that key is treated as success.
                    int error = jsonObject.getIntValue("error");

                    if (error == 0) {
                        // The listener captures this list, so position indexes the same items the
                        // adapter shows.
                        final List<AppInfo> list = JSONObject.parseArray(jsonObject.getString("data"), AppInfo.class);
                        threeAdapter=new RRecommendItemThreeAdapter(context, list);
                        recyclerView.setAdapter(threeAdapter);
                        threeAdapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
                            @Override
                            public void onStringClick(String msg, int position) {

                            }

                            @Override
                            public void onViewClick(View view, int position) {
                                AppNavigator.handleAppClick(list.get(position), context);

                            }
                        });

                    }
                } catch (Exception e) {
                    // Parse failures, including a missing or malformed data array, are only
                    // printed, and the list keeps its previous adapter.
                    e.printStackTrace();
                }
            }

            // Errors and cancellation leave the list unchanged, the same as a non-zero error code.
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
     * Has no effect until a successful loadRecommend has created threeAdapter.
     */
    public void refresh() {
        if (threeAdapter != null) {
            threeAdapter.notifyDataSetChanged();
        }
    }


}
