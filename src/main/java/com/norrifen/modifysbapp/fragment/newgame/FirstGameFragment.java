/*
 * Shows the first-release games tab: a horizontal row of featured games above a paged list of
 * further games, both from one endpoint. On becoming visible, initData resets page to 1 and builds
 * a fresh adapter. The page-1 response fills topGameList, rebuilds the row through showTopGames
 * and attaches the adapter, while onLoadMore raises page and later responses append. page,
 * canLoadMore and allGames are shared by the request callback and the list callbacks: canLoadMore
 * blocks overlapping load-more requests, and allGames mirrors the list rows so onItemClick can map
 * a position to an app.
 */
package com.norrifen.modifysbapp.fragment.newgame;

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
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.DateUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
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

/**
 * 首发游戏
 */
public class FirstGameFragment extends Fragment implements AdapterView.OnItemClickListener,
        WithoutHeaderListview.ListViewListener {

    private LoadDataErrorLayout errorLayout;
    private WithoutHeaderListview listView;
    private GameListAdapter3 adapter;
    private View rootView;
    private View headView;
    /**
     * Featured games from the page-1 response. showTopGames rebuilds the header row from this list
     * after that response and on every onResume.
     */
    private List<AppInfo> topGameList = new ArrayList<>();
    /**
     * Holds only the latest page's list games; the error branch checks it to decide whether to
     * show the footer's bottom text.
     */
    private List<AppInfo> newGameList = new ArrayList<>();
    /**
     * Every list game loaded since the last page-1 response, in row order. It is cleared on page 1
     * and extended on later pages, matching what setItems and addItems put into the adapter.
     */
    private List<AppInfo> allGames = new ArrayList<>();
    private RelativeLayout moreLayout;
    private TextView nameText;
    private CustomHorizontalScrollView topScrollView;
    /**
     * Reassigned for each card in showTopGames, so after a rebuild it holds the last card's bar.
     */
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * A successful response sets this to true, as does a failed next-page request once page is
     * stepped back. onLoadMore clears it after issuing a request, and error responses clear it too.
     */
    boolean canLoadMore;
    /**
     * Page of the newest request. onLoadMore raises it before requesting, initData resets it to 1,
     * and onError lowers it when a later page fails.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_first_game, null);
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
    }

    private void initView() {
        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.errorDataLayout);
        listView = (WithoutHeaderListview) ViewUtil.findChildView(rootView, R.id.pullRefreshList);
        // The header carries the title text and the horizontal scroll view that showTopGames
        // fills. It is added to the list before any response attaches the adapter.
        headView = (View) ViewUtil.inflateLayout(getActivity(), R.layout.new_first_headview);
        moreLayout = (RelativeLayout) ViewUtil.findChildView(headView, R.id.relaMore);
        nameText = (TextView) ViewUtil.findChildView(headView, R.id.txtName);
        topScrollView = (CustomHorizontalScrollView) ViewUtil.findChildView(headView, R.id.horScrollView);
        listView.addHeaderView(headView);
        listView.setListViewListener(this);
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);
    }

    /**
     * This runs every time the tab becomes visible, creates a fresh adapter and reloads from page
     * 1, whose response attaches that adapter to the list.
     */
    private void initData() {
        nameText.setText("强势首发");
        page = 1;
        adapter = new GameListAdapter3(getActivity());
        loadFirstGames();
    }


    /**
     * Only becoming visible triggers initData, which is why the list reloads from page 1 on each
     * return to this tab.
     */
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (this.getUserVisibleHint()) {
            initData();
        }
    }


    private void showTopGames() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, ListViewUtil.dip2px(getActivity(), 10), ListViewUtil.dip2px(getActivity(), 10));
        // Builds one card per featured game. Each card keeps its own holder as the view's tag and
        // gets a background chosen by its index.
        for (int i = 0; i < topGameList.size(); i++) {
            final AppInfo app = topGameList.get(i);
            View view = (View) ViewUtil.inflateLayout(getContext(), R.layout.item_first_top);
            GameViewHolder holder = new GameViewHolder();
            holder.lineLayout = (LinearLayout) ViewUtil.findChildView(view, R.id.lineBg);
            holder.dateText = (TextView) ViewUtil.findChildView(view, R.id.txtDate);
            holder.iconView = (ImageView) ViewUtil.findChildView(view, R.id.imgGame);
            holder.nameText = (TextView) ViewUtil.findChildView(view, R.id.txtGameName);
            holder.downloadBar = (FirstGameDownLoad) ViewUtil.findChildView(view, R.id.down_progresBar);
            progressBar = (ProgressBar) ViewUtil.findChildView(holder.downloadBar, R.id.horizontal_indeterminate);
            view.setTag(holder);
            setItemBackground(i, holder.lineLayout);
            // Shows the app's current download state on the card's bar, then wires the bar's taps
            // for the same app and holder.
            holder.bindDownloadState(getActivity(), app, holder.downloadBar, progressBar);
            holder.downloadBar.setOnClick(app, holder, getActivity(), "1");
            // Loads the icon with rounded corners; the default icon drawable covers both the
            // loading time and a failed load.
            Glide.with(getActivity()).load(app.getIcon())
                    .placeholder(R.drawable.def_app_item_icon)
                    .error(R.drawable.def_app_item_icon)
                    .bitmapTransform(new RoundedCornersTransformation(getActivity()))
                    .crossFade()
                    .into(holder.iconView);

            // The input time is parsed as a long and scaled by 1000 before formatting; a
            // non-numeric or null value makes parseLong throw NumberFormatException.
            holder.dateText.setText(DateUtils.formatDate(Long.parseLong(app.getInputtime()) * 1000));
            holder.nameText.setText(app.getTitle());
            holder.lineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.handleAppClick(app, getActivity());
                }
            });
            linearLayout.addView(view);
        }
        // Clearing first makes each call replace the row instead of stacking a second row beside
        // the old one, which matters because onResume rebuilds it every time.
        topScrollView.removeAllViews();
        topScrollView.addView(linearLayout);
    }

    /**
     * Holds one header card's views. It extends DownloadProgressHolder, whose bindDownloadState
     * draws the card's download progress.
     */
    class GameViewHolder extends DownloadProgressHolder {
        LinearLayout lineLayout;
        TextView dateText;
        ImageView iconView;
        TextView nameText;
        FirstGameDownLoad downloadBar;
    }

    /**
     * Indices 0 to 8 each get their own gradient drawable. An index of 9 or more matches no case,
     * so, with ten featured games, the tenth card keeps the background from its layout.
     */
    private void setItemBackground(int i, LinearLayout lineLayout) {
        switch (i) {
            case 0:
                lineLayout.setBackgroundResource(R.drawable.bg_gradual_one);
                break;
            case 1:
                lineLayout.setBackgroundResource(R.drawable.bg_gradual_two);
                break;
            case 2:
                lineLayout.setBackgroundResource(R.drawable.bg_gradual_three);
                break;
            case 3:
                lineLayout.setBackgroundResource(R.drawable.bg_gradual_four);
                break;
            case 4:
                lineLayout.setBackgroundResource(R.drawable.bg_gradual_five);
                break;
            case 5:
                lineLayout.setBackgroundResource(R.drawable.bg_gradual_six);
                break;
            case 6:
                lineLayout.setBackgroundResource(R.drawable.bg_gradual_seven);
                break;
            case 7:
                lineLayout.setBackgroundResource(R.drawable.bg_gradual_eight);
                break;
            case 8:
                lineLayout.setBackgroundResource(R.drawable.bg_gradual_nine);
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Refreshes the list and rebuilds the featured row, which also rebinds each card's download
     * state. It then starts page timing for both analytics agents, which onPause must end under
     * the same names.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!ValidationUtils.isEmptyValue(adapter)) {
            adapter.notifyDataSetChanged();
        }
        if (topGameList != null) {
            showTopGames();
        }
        MobclickAgent.onPageStart("FirstGameFragment");

        TCAgent.onPageStart(getContext(), this.getClass().toString());//统计TalkingData页面时长 开始计时
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("FirstGameFragment");

        TCAgent.onPageEnd(getContext(), this.getClass().toString());//统计TalkingData页面时长 结束计时
    }

    /**
     * page is raised before the request so the callback's captured requestPage matches it.
     * canLoadMore is cleared at once: with page 2 shown, one trigger requests page 3 and a second
     * trigger before the reply does nothing.
     */
    @Override
    public void onLoadMore() {
        if (canLoadMore) {
            page++;
            loadFirstGames();
            canLoadMore = false;
        }
    }

    /**
     * Positions 0 and 1 are ignored, and position 2 maps to allGames index 0; for example,
     * position 7 opens allGames.get(5).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 2) {
            return;
        }
        AppNavigator.handleAppClick(allGames.get(position - 2), getActivity());
    }

    /**
     * 首发游戏加载
     */
    private void loadFirstGames() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("page", page);
        // Captured so the reply to a superseded request is dropped. If a page-3 request is pending
        // when initData resets page to 1, its reply sees 3 != 1 and returns without touching the
        // list.
        final int requestPage = page;
        HttpUtil.request(AppConstants.firstGamePath, params,
                new BaseCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (requestPage != page) {
                            return;
                        }
                        JSONObject obj = JSON.parseObject(result);
                        int error = obj.getIntValue("error");
                        // data is read before error is checked, but it is used only in the success
                        // branch.
                        JSONObject data = obj.getJSONObject("data");
                        if (error == 0) {
                            errorLayout.hideError();
                            canLoadMore = true;
                            newGameList = JSON.parseArray(data.getString("qt_game"),
                                    AppInfo.class);
                            // Page 1 clears allGames before adding, so the mirror restarts
                            // together with the adapter's setItems.
                            if (page == 1) {
                                allGames.clear();
                            }
                            allGames.addAll(newGameList);
                            if (page == 1) {
                                // Featured games come only with page 1; later pages leave the
                                // header row as it is.
                                topGameList = JSON.parseArray(data.getString("qssf_game"), AppInfo.class);
                                showTopGames();
                                adapter.setItems(newGameList);
                                listView.setAdapter(adapter);
                            } else {
                                // Later pages append to the attached adapter and end the footer's
                                // loading state.
                                adapter.addItems(newGameList);
                                listView.stopLoadMore();
                            }
                        } else {
                            canLoadMore = false;
                            if (ValidationUtils.isNonEmptyList(newGameList)) {
                                listView.getFrooterLayout().setBottomTv();
                            }
                            if (page == 1) {
                                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                            }
                        }
                    }

                    // A failed next page steps page back and allows another attempt; a failed
                    // first page shows the error layout.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (page > 1) {
                            page--;
                            listView.stopLoadMore();
                            canLoadMore = true;
                        } else {
                            errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                        }
                    }
                });
    }
}
