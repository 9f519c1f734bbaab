/*
 * Shows the editor's-pick tab: a list of recommended sections under a header with two featured
 * images, plus one extra "猜你喜欢" section fetched when the list is scrolled to its end. The root
 * view is inflated once and reused, and onActivityCreated wires the header and listeners. Each
 * time the tab becomes visible, loadRecommend fetches the sections and, on page 1, the two
 * featured apps. canLoadMore is the shared gate: only a successful recommend response opens it,
 * and onLoadMore closes it after one guess-you-like request, which appends to the adapter that the
 * recommend response created.
 */
package com.norrifen.modifysbapp.fragment.newgame;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.RecommendAdapter2;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.PositionInfoBean;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.PositionInfo;
import com.norrifen.modifysbapp.util.ShortcutImageUtils;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.DateUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.WithoutHeaderListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑精选
 */
public class ChoiceFragment extends Fragment implements View.OnClickListener,
        WithoutHeaderListview.ListViewListener, LoadDataErrorLayout.ReloadListener {

    private LoadDataErrorLayout errorLayout;
    private WithoutHeaderListview listView;
    private RecommendAdapter2 adapter;
    /**
     * Sections from the latest successful recommend response. Each success replaces the list
     * rather than appending to it, and the error branches check it before showing the footer's
     * bottom text.
     */
    private List<PositionInfoBean> itemList = new ArrayList<>();
    /**
     * Holds at most one section, built by loadGuessLike. It is cleared before each refill so
     * addItems never receives an earlier section again.
     */
    private List<PositionInfoBean> fastList = new ArrayList<>();
    private List<AppInfo> leaveUs = new ArrayList<>();
    private View view;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView leftDateText;
    private TextView rightDateText;
    /**
     * Set true only in loadRecommend's success branch, in the same call that assigns adapter, so
     * onLoadMore never reaches loadGuessLike while adapter is still null.
     */
    boolean canLoadMore;
    private int page = 1;
    View headView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_choice, null);
        }
        // 缓存的view需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个view已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
    }

    private void initView() {
        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(view, R.id.errorDataLayout);
        listView = (WithoutHeaderListview) ViewUtil.findChildView(view, R.id.pullRefreshList);
        // The header is inflated on its own and added to the list here, before any response calls
        // setAdapter, so it sits above every section.
        headView = (View) ViewUtil.inflateLayout(getActivity(), R.layout.choice_headview);
        leftImage = (ImageView) ViewUtil.findChildView(headView, R.id.imgLeft);
        rightImage = (ImageView) ViewUtil.findChildView(headView, R.id.imgRight);
        leftDateText = (TextView) ViewUtil.findChildView(headView, R.id.txtLeftDate);
        rightDateText = (TextView) ViewUtil.findChildView(headView, R.id.txtRightDate);
        listView.addHeaderView(headView);
        listView.setListViewListener(this);
        errorLayout.setReLoadBtnListener(this);
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
    }

    /**
     * Only the visible case reloads. The request callbacks touch errorLayout, listView and the
     * header views, so initView must already have run.
     */
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (this.getUserVisibleHint()) {
            loadData();
        }
    }

    private void loadData() {
        loadRecommend();
    }

    /**
     * 编辑推荐加载
     */
    private void loadRecommend() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("page", page);
        HttpUtil.request(AppConstants.xinyouIndexPath, params,
                new LoadErrorCallback<String>(getActivity(), errorLayout) {
                    // A missing "error" key reads as 0 with fastjson's getIntValue, so it is taken
                    // as success.
                    public void onSuccess(String result) {
                        JSONObject obj = JSON.parseObject(result);
                        int error = obj.getIntValue("error");
                        String data = obj.getString("data");
                        if (error == 0) {
                            errorLayout.hideError();
                            itemList = JSON
                                    .parseArray(data, PositionInfoBean.class);
                            canLoadMore = true;
                            if (page == 1) {
                                // The focus array must hold at least two entries with numeric
                                // input_time, because its first two entries fill the left and
                                // right header slots.
                                final String fData = obj.getString("focus");
                                focusList = JSON.parseArray(fData,
                                        AppInfo.class);
                                ShortcutImageUtils.bindImageWithOptions(leftImage,
                                        focusList.get(0).getThumb(), 2);
                                ShortcutImageUtils.bindImageWithOptions(rightImage,
                                        focusList.get(1).getThumb(), 2);
                                // input_time is parsed as a long and scaled by 1000 before
                                // formatting; a non-numeric or null value makes parseLong throw
                                // NumberFormatException.
                                leftDateText.setText(DateUtils.formatDate(Long.parseLong(focusList.get(0).getInput_time()) * 1000));
                                rightDateText.setText(DateUtils.formatDate(Long.parseLong(focusList.get(1).getInput_time()) * 1000));

                            }
                            // A new adapter is built on every success, so a reload shows the
                            // freshly parsed sections rather than ones appended earlier.
                            adapter = new RecommendAdapter2(getActivity(),
                                    itemList);
                            listView.setAdapter(adapter);

                        } else {
                            // Nonzero error closes paging, puts the bottom text in the footer only
                            // if sections are already shown, and covers the screen with the error
                            // layout only on page 1.
                            canLoadMore = false;
                            if (ValidationUtils.isNonEmptyList(itemList)) {
                                listView.getFrooterLayout().setBottomTv();
                            }
                            if (page == 1) {
                                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                            }
                        }
                    }
                });

    }

    /**
     * 获取猜你喜欢
     */
    private void loadGuessLike() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("page", page);
        HttpUtil.request(AppConstants.userLikePath, params,
                new LoadErrorCallback<String>(getActivity(), errorLayout) {
                    public void onSuccess(String result) {
                        JSONObject obj = JSON.parseObject(result);
                        int error = obj.getIntValue("error");
                        String data = obj.getString("data");
                        if (error == 0) {
                            errorLayout.hideError();
                            leaveUs = JSON.parseArray(data,
                                    AppInfo.class);
                            // Wraps the guessed apps in one section bean with position "9" and the
                            // title 猜你喜欢, so the adapter can render them like any recommend
                            // section.
                            PositionInfoBean bean = new PositionInfoBean();
                            PositionInfo info = new PositionInfo();
                            info.setPosition("9");
                            info.setTitle("猜你喜欢");
                            bean.setPosition_info(info);
                            bean.setPosition_data(leaveUs);
                            fastList.clear();
                            fastList.add(bean);
                            // Paging stays closed after this section, so the list ends here until
                            // the next recommend success.
                            canLoadMore = false;
                            // Appends to the adapter made by loadRecommend; stopLoadMore then ends
                            // the footer's loading state.
                            adapter.addItems(fastList, page);
                            listView.stopLoadMore();

                        } else {
                            canLoadMore = false;
                            if (ValidationUtils.isNonEmptyList(itemList)) {
                                listView.getFrooterLayout().setBottomTv();
                            }
                            if (page == 1) {
                                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                            }
                        }
                    }

                });
    }

    /**
     * Filled from the focus array of a page-1 recommend response. onClick checks its size, so taps
     * before that response do nothing.
     */
    private List<AppInfo> focusList = new ArrayList<>();


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgLeft:
                if (focusList.size() > 0) {
                    AppNavigator.handleAppClick(focusList.get(0), getActivity());
                }
                break;
            case R.id.imgRight:
                if (focusList.size() > 1) {
                    AppNavigator.handleAppClick(focusList.get(1), getActivity());
                }
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the rows on return, so state changed while the fragment was paused is redrawn.
        if (!ValidationUtils.isEmptyValue(adapter)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
    }

    /**
     * A true canLoadMore starts one guess-you-like fetch and is cleared at once, so further scroll
     * triggers before the reply issue no duplicates. Otherwise the footer stops loading and shows
     * its bottom text.
     */
    @Override
    public void onLoadMore() {
        if (canLoadMore) {
            if (page == 1) {
                loadGuessLike();
            }
            canLoadMore = false;
        } else {
            listView.stopLoadMore();
            listView.getFrooterLayout().setBottomTv();
        }

    }
    /**
     * The error layout's reload button reruns the recommend request with the current page.
     */
    @Override
    public void onReload() {
        loadData();
    }
}
