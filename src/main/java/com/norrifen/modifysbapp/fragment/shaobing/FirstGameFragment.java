/*
 * Shows a game page with a horizontal strip of featured games in a list header and a paged game
 * list below it. Each time the page becomes visible, initAdapter starts over at page 1.
 * requestData posts the stored uid and pageIndex to firstGamePath; page 1 fills the strip from
 * "qssf_game" and the list from "qt_game", and later pages append "qt_game". canLoadMore allows
 * only one load-more request at a time, and pageIndex is rolled back when a later page fails.
 * allGames collects every listed game so that a tapped row can be mapped back to its AppInfo.
 */
package com.norrifen.modifysbapp.fragment.shaobing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.download.firstdownprogress.DownloadProgressHolder;
import com.norrifen.download.firstdownprogress.FirstGameDownLoad;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameListAdapter3;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DateUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CustomHorizontalScrollView;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;
import com.norrifen.modifysbapp.view.refresh.WithoutHeaderListview;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstGameFragment extends Fragment implements   AdapterView.OnItemClickListener, WithoutHeaderListview.ListViewListener, LoadDataErrorLayout.ReloadListener {

    private View headView;
    private GameListAdapter3 adapter;
    private LoadDataErrorLayout errorLayout;
    private CustomHorizontalScrollView horizontalScroll;
    private RelativeLayout moreLayout;
    /**
     * Set true after a successful page, and false while a load-more request is pending or after
     * the server reports an error, so onLoadMore sends at most one request at a time.
     */
    boolean canLoadMore = false;
    private RecyclerView recyclerView;
    private List<AppInfo> topGames = new ArrayList<>();
    /**
     * Holds only the games from the most recent successful page.
     */
    private List<AppInfo> latestGames = new ArrayList<>();
    /**
     * Every game loaded since the last reset, in list order; onItemClick indexes into it.
     */
    private List<AppInfo> allGames = new ArrayList<>();
    private View rootView;
    private WithoutHeaderListview listView;
    /**
     * Reassigned for each strip item, so it ends up holding the bar of the last item built.
     */
    private ProgressBar progressBar;

    /**
     * The page currently requested or shown; onLoadMore raises it before the request and onError
     * lowers it again.
     */
    private int pageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            // Inflated without a parent, so the layout root's XML layout parameters are not
            // applied; the view is cached and reused like the other fragments' roots.
            rootView = inflater.inflate(R.layout.fragment_first_game, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent !=null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the page becomes visible, a new adapter is created and page 1 is requested
        // again.
        if (!getUserVisibleHint()){
            return;
        }
        initAdapter();
    }

    private void initViews() {
        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.errorDataLayout);
        listView = (WithoutHeaderListview) ViewUtil.findChildView(rootView, R.id.pullRefreshList);
        // 解析布局
        headView = ViewUtil.inflateLayout(getActivity(), R.layout.new_first_headview);
        moreLayout = (RelativeLayout) ViewUtil.findChildView(headView, R.id.relaMore);
        horizontalScroll = (CustomHorizontalScrollView) ViewUtil.findChildView(headView, R.id.horScrollView);
        // The header carrying the featured strip is added before any adapter is set on the list.
        listView.addHeaderView(headView);
        listView.setListViewListener(this);
        errorLayout.setReLoadBtnListener(this);
        // Auto and pull loading are on and pull-to-refresh is off, which is why onRefresh does
        // nothing.
        listView.setAutoLoadEnable(true); // 加载更多
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false); // 下拉刷新
        listView.setOnItemClickListener(this);
    }


    private void initAdapter() {
        // A new adapter is created on every reset, but the list receives it only after page 1
        // succeeds.
        adapter = new GameListAdapter3(getActivity());
        // Resetting the page and clearing allGames keeps click positions in line with the new
        // list.
        pageIndex = 1;
        allGames.clear();
        requestData();
    }

    private void buildTopGames() {
        // All strip items go into one horizontal LinearLayout, which becomes the scroll view's
        // only child at the end.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);  //横向
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, ListViewUtil.dpToPx(getActivity(), 10), ListViewUtil.dpToPx(getActivity(), 10));

        for (int i = 0; i < topGames.size(); i++) {
            final AppInfo app = topGames.get(i);
            View convertView = ViewUtil.inflateLayout(getContext(), R.layout.item_first_top);
            final ItemHolder holder = new ItemHolder();
            holder.layoutBg = (LinearLayout) ViewUtil.findChildView(convertView, R.id.lineBg);
            holder.dateText = (TextView) ViewUtil.findChildView(convertView, R.id.txtDate);
            holder.image = (ImageView) ViewUtil.findChildView(convertView, R.id.imgGame);
            holder.nameText = (TextView) ViewUtil.findChildView(convertView, R.id.txtGameName);
            holder.downloadView = (FirstGameDownLoad) ViewUtil.findChildView(convertView, R.id.down_progresBar);
            // The bar is looked up inside the download view of the current item.
            progressBar = (ProgressBar) ViewUtil.findChildView(holder.downloadView, R.id.horizontal_indeterminate);

            convertView.setTag(holder);
            // The item's position picks its background gradient.
            setItemBackground(i,holder.layoutBg);

            // The holder is bound to the game together with its download view and bar so that
            // download progress can be shown in this item.
            holder.bind(getActivity(), app,holder.downloadView, progressBar);
            holder.downloadView.setOnClick(app, holder, getActivity(), "1");
            Glide.with(getActivity()).load(app.getIcon())
                    .placeholder(R.drawable.def_app_item_icon)
                    .error(R.drawable.def_app_item_icon)
                    .bitmapTransform(new RoundedCornersTransformation(getActivity()))
                    .crossFade()
                    .into(holder.image);
            // inputtime is read as seconds and multiplied by 1000 to get milliseconds, e.g.
            // "1500000000" becomes 1500000000000; a non-numeric value throws
            // NumberFormatException.
            holder.dateText.setText(DateUtils.formatDate(Long.parseLong(app.getInputtime()) * 1000));
            holder.nameText.setText(app.getTitle());

            holder.layoutBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the item's background opens the same game as a tap in the list.
                    AppNavigator.handleAppClick(app, getActivity());
                }
            });


            layout.addView(convertView);
        }
        // Existing children are removed first, so rebuilding the strip replaces the old items
        // instead of stacking new ones.
        horizontalScroll.removeAllViews();
        horizontalScroll.addView(layout);
    }
    /**
     * Positions 0 to 8 each get one of nine gradient backgrounds; position 9 and higher keep the
     * background from the item layout.
     */
    private void setItemBackground(int index, LinearLayout line) {
        switch (index) {
            case 0:
                line.setBackgroundResource(R.drawable.bg_gradual_one);
                break;
            case 1:
                line.setBackgroundResource(R.drawable.bg_gradual_two);
                break;
            case 2:
                line.setBackgroundResource(R.drawable.bg_gradual_three);
                break;
            case 3:
                line.setBackgroundResource(R.drawable.bg_gradual_four);
                break;
            case 4:
                line.setBackgroundResource(R.drawable.bg_gradual_five);
                break;
            case 5:
                line.setBackgroundResource(R.drawable.bg_gradual_six);
                break;
            case 6:
                line.setBackgroundResource(R.drawable.bg_gradual_seven);
                break;
            case 7:
                line.setBackgroundResource(R.drawable.bg_gradual_eight);
                break;
            case 8:
                line.setBackgroundResource(R.drawable.bg_gradual_nine);
                break;
        }

    }


    @Override
    public void onRefresh() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!ValidationUtils.isEmptyValue(adapter)){
            adapter.notifyDataSetChanged();
        }
        // Both Umeng and TalkingData page sessions start here and end in onPause.
        MobclickAgent.onPageStart("FirstGameFragment");
        TCAgent.onPageStart(getContext(),this.getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FirstGameFragment");
        TCAgent.onPageEnd(getContext(),this.getClass().toString());
    }

    @Override
    public void onLoadMore() {
        // The page is raised before requestData so the request asks for the next page, and
        // canLoadMore is cleared so further scroll events send nothing until the response arrives.
        if (canLoadMore) {
            pageIndex += 1;
            requestData();
            canLoadMore = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first two list positions are not game rows, so position 2 maps to allGames[0]; the
        // header positions and any position past the end are ignored.
        int index = position - 2;
        if (index < 0 || index >= allGames.size()) {
            return;
        }
        AppInfo app = allGames.get(index);
        AppNavigator.handleAppClick(app, getActivity());
    }

    /**
     * Adds this strip item's own views to the download holder it extends.
     */
    class ItemHolder extends DownloadProgressHolder {
        LinearLayout layoutBg;
        TextView dateText;  //日期
        ImageView image;    //游戏图标
        TextView nameText;  //题名
        FirstGameDownLoad downloadView;

    }

    private void requestData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("page", pageIndex);
        // The page number is captured for this request so its response can be compared with the
        // page the Fragment wants now.
        final int requestPage = pageIndex;
        HttpUtil.request(AppConstants.firstGamePath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A response for a page that is no longer current is dropped, e.g. a page-3
                // response that arrives after initAdapter has reset pageIndex to 1.
                if (requestPage != pageIndex) {
                    return;
                }
                JSONObject resData = JSON.parseObject(response);
                int error = resData.getIntValue("error");
                JSONObject dataObj = resData.getJSONObject("data");
                if (error == 0) {
                    errorLayout.hideError();
                    canLoadMore = true;
                    latestGames = JSON.parseArray(dataObj.getString("qt_game"), AppInfo.class);
                    // Every successful page is added to allGames, so click lookups match the rows
                    // shown.
                    allGames.addAll(latestGames);
                    // On page 1 the strip is rebuilt and the adapter from initAdapter is filled
                    // and attached; later pages are appended and the load-more footer is finished.
                    if (pageIndex == 1) {
                        topGames = JSON.parseArray(dataObj.getString("qssf_game"), AppInfo.class);
                        buildTopGames();
                        adapter.setItems(latestGames);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.addItems(latestGames);
                        listView.onLoadComplete();
                    }
                } else {
                    canLoadMore = false;
                    // When the last successful batch had games, the footer's setBottomTv is
                    // called; the error layout is shown only when page 1 itself failed.
                    if (ValidationUtils.isNonEmptyList(latestGames)){
                        listView.getFrooterLayout().setBottomTv();
                    }
                    if (pageIndex == 1) {
                        errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                }
            }
            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                // A failed later page undoes the increment and re-enables load-more, e.g. page 3
                // fails, pageIndex goes back to 2, and the next load-more asks for page 3 again.
                if (pageIndex > 1) {
                    pageIndex -= 1;
                    canLoadMore = true;
                    listView.onLoadComplete();
                } else {
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }
        });
    }
    @Override
    public void onReload() {
        // Reload resets to page 1 with a new adapter, the same as becoming visible.
        initAdapter();
    }
}
