/*
 * Shows the reply messages for a user id taken from the launching intent, as a paged list that
 * loads more rows when scrolled to the bottom. When the activity is ready it wires the views,
 * reads the user id, broadcasts a message reset and requests page 1. Each response is parsed into
 * ReplyBean rows: page 1 installs a new adapter, later pages append to it, and a batch of fewer
 * than 10 rows marks the end of the list. The reload button and the list's load-more callback both
 * call back into the same loader, and tapping a row opens the detail screen of that reply's post.
 */
package com.norrifen.modifysbapp.fragment.mymsg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.PostsDetailActivity;
import com.norrifen.modifysbapp.adapter.PostReplyAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.ImageInfo;
import com.norrifen.modifysbapp.model.ReplyBean;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MyMsgFragment extends Fragment implements LoadDataErrorLayout.ReloadListener,
        RefreshListview.RefreshListener {

    /**
     * Written and then read by parseReplies for every reply with a non-empty pic_url; being a
     * field, it keeps the last parsed URL list after parsing ends and across pages.
     */
    List<String> imageUrls = null;
    /**
     * Only onLoadMore advances this counter. onReload sets it back to 1 and requests page 1.
     */
    private int page = 1;
    /** 根视图*/
    private View rootView;
    /** 加载错误视图*/
    private LoadDataErrorLayout loadDataErrorLayout;
    /** 回复列表*/
    private RefreshListview listView;
    /** 适配器*/
    private PostReplyAdapter adapter;
    /** 回复列表*/
    private List<ReplyBean> replies;
    /** 我的userid*/
    private String userId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new tree is inflated on every call, with attachToRoot false so the fragment manager
        // adds it to the container.
        rootView = inflater.inflate(R.layout.mymsg_mymsgf_layout, container, false);
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initViews has to run before loadReplies, because it sets userId, which goes into the
        // request, and finds the list and error layout that the response callback uses.
        initViews();
        super.onActivityCreated(savedInstanceState);
        // Sends a broadcast with action AppConstants.msgTag and "msg" set to 0 each time the
        // activity is created for this fragment.
        Intent intent = new Intent(AppConstants.msgTag);
        intent.putExtra("msg", 0);
        getActivity().sendBroadcast(intent);
        loadReplies(1);
    }

    private void initViews() {

        loadDataErrorLayout = (LoadDataErrorLayout) rootView.findViewById(R.id.my_msgf_load_data_layout);
        listView = (RefreshListview) rootView.findViewById(R.id.my_msgf_listview);
        // Pull-down refresh is off, matching the empty onRefresh; pulling up or reaching the
        // bottom leads to onLoadMore.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setListViewListener(this);
        loadDataErrorLayout.setReLoadBtnListener(this);

        // Without intent extras userId stays null, and the request then carries a null "userid".
        if (ValidationUtils.isNotEmptyValue(getActivity().getIntent().getExtras())) {
            // A push message's content takes precedence over the "uid" extra.
            MiPushMessage message = (MiPushMessage) getActivity().getIntent().
                    getSerializableExtra("key_message");
            if (ValidationUtils.isNotEmptyValue(message)) {
                userId = message.getContent();
            } else {
                userId = getActivity().getIntent().getExtras().getString("uid");
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row is taken from the adapter view rather than from replies, since replies
                // holds only the most recently loaded page.
                ReplyBean replyBean = (ReplyBean) parent
                        .getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("postid", replyBean.getPostsId());
                // The detail screen gets an empty "master" and "from" set to "mymsg".
                bundle.putString("master", "");
                bundle.putString("from", "mymsg");
                AppNavigator.startActivityWithBundle(getActivity(), PostsDetailActivity.class, bundle);
            }
        });
    }

    /**
     * 重新加载
     */
    @Override
    public void onReload() {
        page = 1;
        loadReplies(1);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Incremented before the request, so after page 1 the first load-more asks for page 2, the
        // next for 3.
        page++;
        loadReplies(page);
    }

    /**
     * 请求网络加载数据
     * @param pageNo 要加载的页码
     */
    private void loadReplies(int pageNo) {
        // The request sends two parameters, the user id and the page number.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("userid", userId);
        paramsMap.put("page", pageNo);
        HttpUtil.request(AppConstants.myNewsPath, paramsMap, new LoadErrorCallback<String>(
                getActivity(),loadDataErrorLayout) {

            @Override
            public void onSuccess(String response) {
                try {
                    // Any response that reaches onSuccess first hides the error layout, even one
                    // whose status turns out to be an error.
                    loadDataErrorLayout.hide();
                    JSONObject jsonObject = new JSONObject(response);
                    // An "error" value of 0 means the "data" array is valid; any other value takes
                    // the server-error branch.
                    int status = jsonObject.getInt("error");
                    if (status == 0) {
                        String result = jsonObject.getString("data");
                        // replies is replaced by only this page's rows; the full list lives in the
                        // adapter.
                        replies = parseReplies(result);
                        //直接加列表数据
                        if(pageNo == 1){
                            // Page 1, from the first load or onReload, builds a new adapter and
                            // drops whatever rows were shown before.
                            adapter = new PostReplyAdapter(getActivity(), replies);
                            listView.setAdapter(adapter);
                        } else {
                            // Appending relies on the adapter built when page 1 was loaded.
                            adapter.appendItems(replies);
                        }
                        // 根据条目数量判断是否还有更多数据
                        if (replies.size() < 10) {
                            // A page holds up to 10 rows: 7 rows show "no more data", while
                            // exactly 10 keep "load more", even if the next page then returns
                            // nothing.
                            listView.getFrooterLayout().showNoMoreData();
                        } else {
                            listView.getFrooterLayout().showLoadMore();
                        }
                    } else {
                        // The footer switches to "no more data" only when an earlier load left
                        // rows in replies.
                        if(ValidationUtils.isNonEmptyList(replies)){
                            listView.getFrooterLayout().showNoMoreData();
                        }
                        loadDataErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, and control still falls through to the
                    // empty-list check below.
                    e.printStackTrace();
                }
                // replies holds only the latest page, so an empty later page or a still-null list
                // both bring up the empty view.
                if (!ValidationUtils.isNonEmptyList(replies)) {
                    ListViewUtil.showEmptyView(getActivity(), listView);
                }
            }
        });
    }

    /**
     * 解析数据返回回复列表
     */
    private List<ReplyBean> parseReplies(String result) {
        // If parsing fails partway, the rows built before the failure are still returned.
        List<ReplyBean> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                ReplyBean replyBean = new ReplyBean();
                // getString throws when a key is missing, which ends the whole loop; an empty
                // string only leaves that bean field unset.
                if (!"".equals(obj.getString("content"))) {
                    replyBean.setReplyContent(obj.getString("content"));
                }
                if (!"".equals(obj.getString("creat_at"))) {
                    replyBean.setReplyTime(obj.getString("creat_at"));
                }
                if (!"".equals(obj.getString("user_nickname"))) {
                    replyBean.setReplyUserName(obj.getString("user_nickname"));
                }
                if (!"".equals(obj.getString("card_id"))) {
                    replyBean.setPostsId(obj.getString("card_id"));
                }
                if (!"".equals(obj.getString("user_avatar"))) {
                    replyBean.setReplyUserIcon(obj.getString("user_avatar"));
                }
                if (!"".equals(obj.getString("support"))) {
                    replyBean.setReplyPraisenum(obj.getString("support"));
                }
                if (!"".equals(obj.getString("user_equipment"))) {
                    replyBean.setReplyClient(obj.getString("user_equipment"));
                }
                if (!"".equals(obj.getString("user_honor"))) {
                    replyBean.setReplyUserHonor(obj.getString("user_honor"));
                }
                if (!"".equals(obj.getString("user_id"))) {
                    replyBean.setReplyUserid(obj.getString("user_id"));
                }
                if (!"".equals(obj.getString("id"))) {
                    replyBean.setReplyid(obj.getString("id"));
                }
                // Comma-separated URLs, so "a.jpg,b.jpg" gives two URLs, each also wrapped in an
                // ImageInfo.
                if(ValidationUtils.isNotEmptyValue(obj.getString("pic_url"))){
                    String pic_url = obj.getString("pic_url");
                    String[] imageUrlArray = pic_url.split(",");//获取图片url
                    if (imageUrlArray.length > 0) {
                        // Arrays.asList returns a fixed-size list backed by the split array.
                        imageUrls = Arrays.asList(imageUrlArray);
                        replyBean.setImageurls(imageUrls);
                    }
                    ArrayList<ImageInfo> images = new ArrayList<>();
                    for (int j = 0; j < imageUrls.size(); j++) {
                            images.add(new ImageInfo(imageUrls.get(j)));
                    }
                    replyBean.setImages(images);
                }
                list.add(replyBean);
            }
            } catch (JSONException e) {
            e.printStackTrace();
            }
        return list;
    }
}
