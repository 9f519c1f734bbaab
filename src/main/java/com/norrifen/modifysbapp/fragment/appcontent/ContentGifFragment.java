/*
 * Lists the gift packs for one game and opens a gift's detail screen when a row is tapped.
 * onActivityCreated sets up the list and error layout once, guarded by firstLoad, and requests
 * gifts only when the game has an ID; without one it shows the empty state. loadGifs posts the
 * user ID, game ID and crc from preferences, turns the data array into GiftInfo objects and hands
 * them to a new adapter. A non-zero error code shows the empty state, while request failures and
 * parse exceptions show the server-error state, from which the reload button repeats the request.
 */
package com.norrifen.modifysbapp.fragment.appcontent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.download.contentProgres.DownContentD;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.GameGiftDetailsActivity;
import com.norrifen.modifysbapp.adapter.GiftDialogAdapter;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.CategoryInfo;
import com.norrifen.modifysbapp.model.GiftInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class ContentGifFragment extends Fragment implements View.OnClickListener, LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

    /**
     * Cleared on the first onActivityCreated, so a later call, which reuses the cached rootView,
     * neither rebuilds the views nor reloads.
     */
    boolean firstLoad = true;

    String gifName;
    TextView countText;

    private View rootView;

    private CommentListLayout commentList;

    private LoadDataErrorLayout errorLayout;

    private ViewPager viewPager;

    private boolean loaded = true;

    /**
     * Replaced with a new list on each successful load. The row click listener reads this field at
     * tap time, so a position always indexes the latest list.
     */
    List<GiftInfo> gifItems = new ArrayList<>();
    List<CategoryInfo> gifInfos = new ArrayList<>();

    AppInfo app;
    DownContentD downloader;
    ProgressBar progressBar;

    public ContentGifFragment() {
    }

    /**
     * Takes state as arguments, not a Bundle; after recreation through the empty constructor only
     * app is restored, from the saved state.
     */
    @SuppressLint("ValidFragment")
    public ContentGifFragment(AppInfo app, DownContentD downloader, ProgressBar progressBar, ViewPager viewPager) {
        this.app = app;
        this.downloader = downloader;
        this.progressBar = progressBar;
        this.viewPager = viewPager;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view is reused and detached from its previous parent before being returned.
        if(rootView == null)
            rootView = inflater.inflate(R.layout.content_gamegif_layout, null, false);

        ViewGroup parent = (ViewGroup) rootView.getParent();

        if(parent != null)
            parent.removeView(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if(savedInstanceState != null) {
                app = (AppInfo) savedInstanceState.getSerializable("app");
            }

            if (firstLoad) {
                firstLoad = false;

                initViews();

                // A game without an ID never reaches the network; the empty-state view is shown
                // instead.
                if (ValidationUtils.isNotEmptyValue(app.getAppID()))
                    loadGifs();
                else
                    errorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
            }

        } catch (Exception ex) {
            // Printed only, for example for a null app after recreation without saved state; the
            // fragment then shows no gifts.
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("app", app);
    }

    private void initViews() {
        commentList = (CommentListLayout) ViewUtil.findChildView(rootView, R.id.content_gifts_layout);

        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onReload() {
        // Repeats the request with the same preference-based parameters.
        loadGifs();
    }

    private void loadGifs() {

        Map<String, Object> urlParams = new HashMap<>();
        // uid and crc come from preferences and id from the game; HttpUtils.post sends them to
        // giftPath.
        urlParams.put("userid", PrefsUtils.getString("uid"));
        urlParams.put("id", app.getAppID());
        urlParams.put("crc", PrefsUtils.getString("crc"));

        HttpUtils.post(AppConstants.giftPath, urlParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject jsonObject = JSONObject.parseObject(result);

                    // fastjson's getIntValue returns 0 when the error field is missing, so such a
                    // reply is treated as success.
                    if (jsonObject.getIntValue("error") == 0) {
                        errorLayout.hideError();

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        if (loaded) {

                        }

                        // If the data array is missing, toString throws, and the catch below turns
                        // that into the server-error view.
                        gifItems = JSONObject.parseArray(jsonArray.toString(), GiftInfo.class);

                        // Each load creates a new adapter keyed by the game ID, binds it to the
                        // list, then supplies the gifts and calls refresh.
                        GiftDialogAdapter adapter = new GiftDialogAdapter(getActivity(), app.getAppID());
                        commentList.setAdapter(adapter);
                        adapter.setGifts(gifItems);
                        adapter.refresh();

                        commentList.setItemClickListener(new CommentListLayout.ItemClickListener() {

                            @Override
                            public void onItemClick(int position) {
                                Bundle bundle = new Bundle();
                                // Only the gift's haoid is sent to the detail screen, under
                                // "gifId".
                                bundle.putString("gifId", gifItems.get(position).getHaoid());
                                AppNavigator.startActivityWithBundle(getActivity(), GameGiftDetailsActivity.class, bundle);
                            }
                        });
                    } else {
                        errorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
