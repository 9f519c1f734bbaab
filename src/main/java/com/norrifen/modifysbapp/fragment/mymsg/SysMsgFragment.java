/*
 * Shows system messages as a paged list of post rows, loading more when the user scrolls to the
 * bottom. When the activity is ready it wires the list and error layout, resets the page counter
 * and requests page 1; load-more and the reload button re-enter the same loader. Each response is
 * parsed into PostBean rows marked as system messages, carrying either image thumbnails or a video
 * URL depending on hub_id. Page 1 installs a new adapter, later pages append to it, and a batch of
 * fewer than 10 rows marks the end.
 */
package com.norrifen.modifysbapp.fragment.mymsg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.PostListAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.ImageInfo;
import com.norrifen.modifysbapp.model.PostBean;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class SysMsgFragment extends Fragment implements LoadDataErrorLayout.ReloadListener,
        RefreshListview.RefreshListener {

    /**
     * Only onLoadMore advances this counter. onReload and view creation reset it to 1.
     */
    private int page = 1;

    /** 根视图*/
    private View rootView;
    /** 加载错误视图*/
    private LoadDataErrorLayout loadDataErrorLayout;
    /** 消息列表*/
    private RefreshListview listView;
    /** 适配器*/
    private PostListAdapter adapter;
    /** 消息列表*/
    private List<PostBean> messages;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated tree is kept in the field, so when the fragment's view is recreated the
        // same views are returned instead of new ones.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mymsg_sysmsgf_layout, container, false);
        }
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initViews must come before loadMessages, because the response callback uses the list and
        // error layout it looks up.
        initViews();
        super.onActivityCreated(savedInstanceState);
        // Because the fragment instance, and with it page, can outlive its view, the counter is
        // reset each time the view is set up again.
        page = 1;
        loadMessages(1);
    }

    private void initViews() {
        loadDataErrorLayout = (LoadDataErrorLayout) rootView.findViewById(R.id.sys_msgf_load_data_layout);
        listView = (RefreshListview) rootView.findViewById(R.id.sys_msgf_listview);
        // 下拉刷新不可用，上拉加载更多可用，到底自动加载更多
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setListViewListener(this);

        // The error layout's reload button calls onReload on this fragment.
        loadDataErrorLayout.setReLoadBtnListener(this);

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
        // Incremented before the request, so after page 1 the next bottom-of-list load asks for
        // page 2.
        page++;
        loadMessages(page);
    }

    /**
     * 重新加载
     */
    @Override
    public void onReload() {
        page = 1;
        loadMessages(1);
    }

    /**
     * 请求网络加载数据
     * @param pageNo 要加载的页码
     */
    private void loadMessages(int pageNo) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // Only the page number is sent; unlike the reply list, no user id goes with the request.
        paramsMap.put("page", pageNo);
        HttpUtil.request(AppConstants.systemMessagePath, paramsMap, new LoadErrorCallback<String>(
                getActivity(),loadDataErrorLayout) {
            @Override
            public void onSuccess(String response) {
                try {
                    // Any response that reaches onSuccess hides the error layout before its status
                    // is checked.
                    loadDataErrorLayout.hide();
                    JSONObject jsonObject = new JSONObject(response);
                    // An "error" value of 0 means "data" holds the message array; any other value
                    // shows the server-error layout.
                    int status = jsonObject.getInt("error");
                    if (status == 0) {
                        String result = jsonObject.getString("data");
                        // parseMessages already assigns messages as it builds, so the field points
                        // at the new page's list even if parsing stops partway.
                        messages = parseMessages(result);
                        //直接加列表数据
                        if(pageNo == 1){
                            // Page 1 creates a new adapter and fills it with setItems, replacing
                            // any rows shown before, as happens on reload.
                            adapter = new PostListAdapter(getActivity());
                            adapter.setItems(messages);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.appendItems(messages);
                            // stopLoadMore is called only for appended pages, ending the footer's
                            // loading state after a load-more.
                            listView.stopLoadMore();
                        }
                        // 根据条目数量判断是否还有更多数据
                        if (messages.size() < 10) {
                            // A page holds up to 10 rows: 4 rows show "no more data", while
                            // exactly 10 keep "load more", even if the next page is empty.
                            listView.getFrooterLayout().showNoMoreData();
                        } else {
                            listView.getFrooterLayout().showLoadMore();
                        }
                    } else {
                        // Only when earlier rows exist is the footer set to "no more data" before
                        // the error layout appears.
                        if(ValidationUtils.isNonEmptyList(messages)){
                            listView.getFrooterLayout().showNoMoreData();
                        }
                        loadDataErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, and control still falls through to the
                    // empty check.
                    e.printStackTrace();
                }
                // messages holds only the latest page, so an empty later page also brings up the
                // empty view.
                if (!ValidationUtils.isNonEmptyList(messages)) {
                    ListViewUtil.showEmptyView(getActivity(), listView);
                }
            }
        });
    }

    /**
     * 解析数据返回消息列表
     */
    private List<PostBean> parseMessages(String result) {
        // Writes the field directly, so the list under construction is what loadMessages sees even
        // after a parse error.
        messages = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                PostBean postBean = new PostBean();
                // getString throws when a key is missing, which ends the loop and keeps only the
                // rows built so far.
                if (ValidationUtils.isNotEmptyValue(obj.getString("id"))) {
                    postBean.setId(obj.getString("id"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("hub_id"))) {
                    postBean.setHub_id(obj.getString("hub_id"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("support"))) {
                    postBean.setSupport(obj.getString("support"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("content"))) {
                    postBean.setContent(obj.getString("content"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("creat_at"))) {
                    postBean.setCreat_at(obj.getString("creat_at"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("content_url"))) {
                    postBean.setContent_url(obj.getString("content_url"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("user_id"))) {
                    postBean.setUser_id(obj.getString("user_id"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("user_avatar"))) {
                    postBean.setUser_avatar(obj.getString("user_avatar"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("user_nickname"))) {
                    postBean.setUser_nickname(obj.getString("user_nickname"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("user_honor"))) {
                    postBean.setUser_honor(obj.getString("user_honor"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("gameid"))) {
                    postBean.setGameid(obj.getString("gameid"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("game_icon"))) {
                    postBean.setGame_icon(obj.getString("game_icon"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("game_title"))) {
                    postBean.setGame_title(obj.getString("game_title"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("game_briefContent"))) {
                    postBean.setGame_briefContent(obj.getString("game_briefContent"));
                }
                if(!ValidationUtils.isEmptyValue(obj.getString("pic"))){
                    String pic = obj.getString("pic");
                    ArrayList<ImageInfo> images = new ArrayList<>();
                    String[] imageUrlArray = pic.split(",");//获取图片url
                    // When hub_id is "5", pic is stored as a video URL and no images are built;
                    // for other hubs it becomes a list of image URLs.
                    if (imageUrlArray.length > 0 && !"5".equals(obj.getString("hub_id"))) {
                        List<String> imageUrls = Arrays.asList(imageUrlArray);//原图
                        List<String> tImageUrls = new ArrayList<>();//缩略图
                        for (int j = 0; j < imageUrls.size(); j++) {
                            String imgUrls = imageUrls.get(j);
                            imgUrls.substring(imgUrls.lastIndexOf("."));
                            // Thumbnail URL: everything before the last "." plus "200x200.jpg", so
                            // "img/abc.png" becomes "img/abc200x200.jpg".
                            String tImg = imgUrls.substring(0, imgUrls.lastIndexOf(".")) + "200x200.jpg";
                            tImageUrls.add(tImg);
                        }
                        // The full-size URLs go to setImageUrls, while only the thumbnail URLs are
                        // wrapped in ImageInfo for display.
                        postBean.setImageUrls(imageUrls);

                        for (int j = 0; j < tImageUrls.size(); j++) {
                            images.add(new ImageInfo(tImageUrls.get(j)));
                        }
                        postBean.setImages(images);
                    } else if ("5".equals(obj.getString("hub_id"))) {
                        // 视频帖子
                        postBean.setVedioUrl(pic);
                    }
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("score"))) {
                postBean.setScore(obj.getString("score"));
                }
                if (ValidationUtils.isNotEmptyValue(obj.getString("replyCount"))) {
                postBean.setReplyCount(obj.getString("replyCount"));
                }
                // These fields are copied without the emptiness check, so empty strings are stored
                // as they are.
                postBean.setMurl(obj.getString("murl"));
                postBean.setEquipment(obj.getString("equipment"));
                // 是否是系统消息 true(是)
                postBean.setSystemMsg(true);
                // pinglunkuang is copied as-is from the JSON; every row is marked as a system
                // message just before.
                postBean.setPinglunkuang(obj.getString("pinglunkuang"));
                // Rows stay in the order of the response array.
                messages.add(postBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The returned list is the same object now held in messages.
        return messages;
    }


}
