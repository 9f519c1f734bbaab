/*
 * Shows a paged video feed fetched over HTTP from AppConstants.videoPath and lets the user share a
 * video through the Umeng share SDK. The first visible moment, onReload and onRefresh request page
 * 1, which rebuilds the adapter; onLoadMore requests the next page and appends it. Each parsed
 * item is either a plain video or a recommendation block of apps. The adapter's share callback
 * stores title, thumbnail and link in fields that share() reads when a platform button in the
 * dialog is tapped. onResume and onPause pair TCAgent page start and end, and onActivityResult
 * forwards results to UMShareAPI.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.VideoAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.PositionDataBean;
import com.norrifen.modifysbapp.model.VideoRecommendBean;
import com.norrifen.modifysbapp.model.VideoInfo;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.model.PositionInfo;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.vc.play.mylibrary.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoFragment extends Fragment implements View.OnClickListener,
        LoadDataErrorLayout.ReloadListener,
        RefreshListview.RefreshListener {

    private View rootView;
    private LoadDataErrorLayout loadErrorLayout;
    private RefreshListview listView;
    private VideoAdapter adapter;

    /**
     * Set after a successful page and cleared by onLoadMore and by a failed response. onLoadMore
     * advances the page only while it is true, so a second load-more before the answer arrives, or
     * one after a failure, sends nothing.
     */
    private boolean loaded = false;
    private boolean firstVisible = true;
    /**
     * Page last requested. Reload and refresh reset it to 1, and only onLoadMore increments it.
     */
    private int page = 1;

    private View shareDialogView;
    private TextView shareQqView;
    private TextView shareWeixinView;
    private TextView shareQzoneView;
    private TextView shareWeixinCircleView;
    private TextView backShareView;

    private Dialog shareDialog;
    /**
     * True until the first share, which creates the dialog through DialogUtils.showDialog.
     */
    private boolean firstShareDialog = true;

    /**
     * Set by the adapter's share callback and read by share(), so they hold the most recently
     * chosen video.
     */
    private String shareTitle;
    private String shareThumbUrl;
    private String shareUrl;

    SHARE_MEDIA mediaQq = SHARE_MEDIA.QQ;
    SHARE_MEDIA mediaWeixin = SHARE_MEDIA.WEIXIN;
    SHARE_MEDIA mediaQzone = SHARE_MEDIA.QZONE;
    SHARE_MEDIA mediaWeixinCircle = SHARE_MEDIA.WEIXIN_CIRCLE;

    /**
     * While true, requests carry fresh=1. onRefresh and onLoadMore set it and nothing here clears
     * it. onLoadMore sets it only after calling loadVideos. For example, a first load-more with no
     * earlier refresh sends page 2 without fresh, and the next one sends page 3 with it.
     */
    private boolean refreshing = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        loadErrorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.app_common_load_data_error_layout);
        listView = (RefreshListview) ViewUtil.findChildView(rootView, R.id.app_common_load_listview);
        loadErrorLayout.setReLoadBtnListener(this);
        listView.setListViewListener(this);

        ListViewUtil.initListView(listView);

        // The dialog content is inflated once and its five buttons are bound here; every share
        // reuses this view.
        shareDialogView = ViewUtil.inflateLayout(getActivity(), R.layout.share_dialog);

        shareQqView = (TextView) ViewUtil.findChildView(shareDialogView, R.id.share_to_qq);
        shareWeixinView = (TextView) ViewUtil.findChildView(shareDialogView, R.id.share_to_weixin);
        shareQzoneView = (TextView) ViewUtil.findChildView(shareDialogView, R.id.share_to_qq_zone);
        shareWeixinCircleView = (TextView) ViewUtil.findChildView(shareDialogView, R.id.share_to_weixin_zone);
        backShareView = (TextView) ViewUtil.findChildView(shareDialogView, R.id.tv_back_share);

        shareQqView.setOnClickListener(this);
        shareWeixinView.setOnClickListener(this);
        shareQzoneView.setOnClickListener(this);
        shareWeixinCircleView.setOnClickListener(this);
        backShareView.setOnClickListener(this);

        // Replaced on the first share by the dialog DialogUtils.showDialog returns; later shares
        // reuse that one.
        shareDialog = DialogUtils.createUploadShareDialog(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible transition loads. firstVisible is cleared before the answer
        // arrives, so a failed first page is retried by reload or refresh, not by visibility.
        if (getUserVisibleHint() && firstVisible) {
            firstVisible = false;
            loadVideos(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The page name is the class name; onPause ends the same page.
        TCAgent.onPageStart(getContext(), this.getClass().toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes on to the share SDK the results of activities started while sharing.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }

    @Override
    public void onReload() {
        page = 1;
        loadVideos(1);
    }

    /**
     * stopRefresh runs when the answer or the failure comes.
     */
    @Override
    public void onRefresh() {
        refreshing = true;
        page = 1;
        loadVideos(1);
    }
    /**
     * Holds the last parsed page only. On a failed response, its contents decide whether the
     * footer switches to "no more".
     */
    List<VideoRecommendBean> videoList;

    @Override
    public void onLoadMore() {
        if (loaded) {
            page++;
            loadVideos(page);
        }
        loaded = false;
        refreshing = true;
    }

    private void loadVideos(final int pageNumber) {
        Map<String, Object> map = new HashMap<>();
        // Parameters are the page number, fresh=1 while refreshing, and the current time in
        // milliseconds under "xxx".
        map.put("page", pageNumber);
        if (refreshing) {
            map.put("fresh", "1");
        }
        map.put("xxx", System.currentTimeMillis());
        // LoadErrorCallback receives the error layout. onError below stops the pull-to-refresh
        // indicator after the superclass has handled the error.
        HttpUtil.request(AppConstants.videoPath, map, new LoadErrorCallback<String>(getContext(), loadErrorLayout) {
            @Override
            public void onSuccess(String result) {
                // Stops the refresh indicator before parsing, for every successful answer whatever
                // its error code.
                listView.stopRefresh();
                JSONObject object = JSON.parseObject(result);
                // A body with error 0 is a good page. Any other code marks the page not loaded and
                // shows the server-error layout.
                if (object.getIntValue("error") == 0) {
                    loadErrorLayout.hideLayout();
                    loaded = true;
                    String data = object.getString("data");
                    videoList = parseVideos(data);
                    // Page 1 replaces the adapter, so refresh and reload drop earlier pages; any
                    // other page appends and ends the load-more indicator.
                    if (pageNumber == 1) {
                        adapter = new VideoAdapter(getActivity(), videoList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.addVideos(videoList);
                        listView.stopLoadMore();
                    }

                    // The listener is set again after each success, on whichever adapter is
                    // current.
                    if (adapter != null) {
                        adapter.setClickListener(new VideoAdapter.ShareListener() {
                            @Override
                            public void onShare(String title, String thumbUrl, String url) {
                                shareTitle = title;
                                shareThumbUrl = thumbUrl;
                                shareUrl = url;
                                // The first share builds and shows the dialog through
                                // DialogUtils. Later shares dismiss it if it is showing, then
                                // show it again.
                                if (firstShareDialog) {
                                    shareDialog = DialogUtils.showDialog(getActivity(), shareDialogView, 85, 17, false);
                                    firstShareDialog = false;
                                } else {
                                    if (shareDialog.isShowing()) {
                                        shareDialog.dismiss();
                                    }
                                    shareDialog.show();
                                }
                            }
                        });
                    }
                } else {
                    loaded = false;
                    if (ValidationUtils.isNonEmptyList(videoList)) {
                        listView.getFrooterLayout().showNoMore();
                    }
                    loadErrorLayout.showState(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                listView.stopRefresh();
            }
        });
    }

    /**
     * Converts the data array into items in order. An object whose position_info is absent or null
     * is parsed whole as a VideoInfo. Any other object becomes a recommendation block, with its
     * position_data array giving AppInfo3 rows and its position_info giving the header. A
     * JSONException ends the loop and returns the items parsed before it, so malformed data gives
     * an empty or shorter list.
     */
    private List<VideoRecommendBean> parseVideos(String response) {
        List<VideoRecommendBean> dataBeanList = new ArrayList<>();
        try {
            JSONArray dataArray = new JSONArray(response);
            for (int i = 0; i < dataArray.length(); i++) {
                org.json.JSONObject jsonObj = (org.json.JSONObject) dataArray.get(i);

                VideoRecommendBean videoRecommend = new VideoRecommendBean();
                // isNull is true both for a missing key and for a JSON null.
                if (jsonObj.isNull("position_info")) {
                    VideoInfo videoInfo = JSON.parseObject(jsonObj.toString(), VideoInfo.class);
                    videoRecommend.setVideoInfo(videoInfo);
                } else {
                    String position_data = jsonObj.getString("position_data");
                    String position_info = jsonObj.getString("position_info");
                    PositionDataBean positionDataBean = new PositionDataBean();
                    List<AppInfo3> appInfos = JSON.parseArray(position_data, AppInfo3.class);
                    positionDataBean.setPosition_info(JSON.parseObject(position_info, PositionInfo.class));
                    positionDataBean.setPosition_datas(appInfos);
                    videoRecommend.setRecommendBean(positionDataBean);
                }

                dataBeanList.add(videoRecommend);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataBeanList;
    }

    @Override
    public void onPause() {
        super.onPause();
        JCVideoPlayer.v();
        TCAgent.onPageEnd(getContext(), this.getClass().toString());
    }

    @Override
    public void onClick(View view) {
        // The back button only dismisses the dialog; each platform button shares the stored video
        // to that platform.
        switch (view.getId()) {
            case R.id.tv_back_share:
                shareDialog.dismiss();
                break;
            case R.id.share_to_qq:
                share(mediaQq);
                break;
            case R.id.share_to_weixin:
                share(mediaWeixin);
                break;
            case R.id.share_to_weixin_zone:
                share(mediaWeixinCircle);
                break;
            case R.id.share_to_qq_zone:
                share(mediaQzone);
                break;
        }
    }

    /**
     * Success and cancel dismiss the dialog. An error only shows a toast and logs the message,
     * leaving the dialog open so another platform can be chosen.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            shareDialog.dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            shareDialog.dismiss();
            Toast.makeText(getActivity(), platform + " 分享取消啦", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds a web share from the fields the adapter's callback last set, with a fixed
     * description. Any exception is printed and nothing is shown to the user.
     */
    private void share(SHARE_MEDIA platform) {
        try {
            ShareAction shareAction = new ShareAction(getActivity());
            shareAction.setPlatform(platform);
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle(shareTitle);//标题
            web.setThumb(new UMImage(getActivity(), shareThumbUrl));  //缩略图
            web.setDescription("骑士助手");//描述
            shareAction.withMedia(web);
            shareAction.setCallback(shareListener);
            shareAction.share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
