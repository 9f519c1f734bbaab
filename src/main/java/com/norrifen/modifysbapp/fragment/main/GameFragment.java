/*
 * Shows the game category screen from a single categoryListPath request that takes no parameters.
 * The "top" entries become icon-and-title tiles in a flow layout placed as the list header, and
 * "data" fills the list through CategoryGridAdapter3. Tapping a tile passes its title and
 * android_sign to AppNavigator.handleTypeClick. The request runs once when the tab first becomes
 * visible and again from the error layout's reload button. onResume and onPause report page views
 * to TCAgent.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.CategoryGridAdapter3;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.GameCategory;
import com.norrifen.modifysbapp.model.PositionData;
import com.norrifen.modifysbapp.util.ShortcutImageUtils;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.view.BaseFlowLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 分类fragment
 * 分类列表
 */
public class GameFragment extends Fragment implements View.OnClickListener, LoadDataErrorLayout.ReloadListener,
        RefreshListview.RefreshListener{
    private View rootView;

    /**
     * Cleared on the first visible call so tab switches do not request the categories again.
     */
    private boolean firstShow = true;

    private ListView listView;
    private LoadDataErrorLayout loadErrorLayout;

    private View headView;
    private BaseFlowLayout headLayout;

    private CategoryGridAdapter3 adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // rootView is reused when the view is recreated. It is detached from its old parent,
        // because a View cannot have two parents.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_gamef_layout, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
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

        if (getUserVisibleHint()) {
            if (firstShow) {
                firstShow = false;
                loadGames();
            }
        }
    }

    private void initViews() {
        listView = (ListView) ViewUtil.findChildView(rootView, R.id.pull_refresh_list);

        loadErrorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.load_data_error_layout);
        loadErrorLayout.setReLoadBtnListener(this);

        // The header is added before any adapter is set, which older platform versions require of
        // addHeaderView.
        headView = ViewUtil.inflateLayout(getActivity(), R.layout.cat_game_head_layout);
        headLayout = (BaseFlowLayout) ViewUtil.findChildView(headView, R.id.cat_game_head_layout);
        listView.addHeaderView(headView);
    }

    private void loadGames() {
        HashMap<String, Object> params = new HashMap<>();

        // Only onSuccess is overridden here. Failures go to LoadErrorCallback, which is given the
        // activity and loadErrorLayout.
        HttpUtil.request(AppConstants.categoryListPath, params, new LoadErrorCallback<String>
                (getActivity(), loadErrorLayout) {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                int error = object.getIntValue("error");
                // Only error 0 counts as success, and any other value shows the server error
                // layout.
                if (error == 0) {
                    loadErrorLayout.hide();

                    String jsonArray = object.getString("data");
                    String head = object.getString("top");
                    List<GameCategory> headList = JSON.parseArray(head, GameCategory.class);
                    // The header tiles are rebuilt from "top" before the list rows are set.
                    buildCategoryHead(headList);

                    List<PositionData> list = JSON.parseArray(jsonArray, PositionData.class);
                    // Each success builds a new adapter, so a reload replaces the rows rather than
                    // adding to them.
                    adapter = new CategoryGridAdapter3(getActivity(), list);
                    listView.setAdapter(adapter);
                } else {
                    loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }
        });
    }

    private void buildCategoryHead(final List<GameCategory> categories) {
        // Emptying the flow layout first keeps a reload from duplicating the tiles.
        headLayout.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            // Inflated with the flow layout as parent but not attached, so the item gets its
            // layout params and is then added explicitly.
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.game_cat_head_item, headLayout, false);
            ImageView imageView = (ImageView) ViewUtil.findChildView(item, R.id.game_cat_head_item_iv);
            TextView textView = (TextView) ViewUtil.findChildView(item, R.id.game_cat_head_item_name_tv);
            LinearLayout catLayout = (LinearLayout) ViewUtil.findChildView(item, R.id.game_cat_layout);

            ShortcutImageUtils.bindImageWithOptions(imageView, categories.get(i).getIcon(), 0);
            textView.setText(categories.get(i).getTitle());

            headLayout.addView(item);

            // The anonymous listener needs a final copy of the loop index to look up its own
            // category on click.
            final int j = i;
            catLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameCategory category = categories.get(j);
                    // The click is set on the inner game_cat_layout rather than on the whole item
                    // view.
                    AppNavigator.handleTypeClick(getActivity(), category.getTitle(), category.getAndroid_sign());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onReload() {
        // Repeats the whole request regardless of firstShow, rebuilding both the header and the
        // list.
        loadGames();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a TCAgent page visit keyed by the class name, ended in onPause with the same key.
        TCAgent.onPageStart(getContext(), getClass().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), getClass().toString());
    }
}
