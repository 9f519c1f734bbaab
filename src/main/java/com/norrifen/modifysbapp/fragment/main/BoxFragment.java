/*
 * Shows a game box screen: a gradient background and a list that has no rows of its own, only a
 * footer holding four game slots and two links to BoxGameActivity. The view is inflated once and
 * reused. The footer is built and attached once, while each call to onActivityCreated fetches up
 * to 30 games again and binds the slots' download buttons to the first four. Binding happens only
 * when more than four games come back. Request failures are ignored, so the slots stay unbound.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.download.box.BoxDownButton;
import com.norrifen.download.box.BoxDownHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.BoxGameActivity;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class BoxFragment extends Fragment {
    private View rootView;
    private View footerView;
    private ListView listView;
    private TextView titleView;
    private List<AppInfo> games = new ArrayList<>();
    private List<View> itemViews = new ArrayList<>();
    private BoxDownloadItem currentItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view and title are created once and kept, so later view creations return the
        // same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.box_fragment_layout, container,false);
            titleView = (TextView)ViewUtil.findChildView(rootView,R.id.mygame_title);
        }
        // 缓存的 rootView 需要判断是否已经被加过 parent，如果有 parent 需要从 parent 删除掉
        final ViewGroup parent = (ViewGroup) rootView.getParent();
        // The cached view may still be attached to the old container, and Android rejects adding a
        // view that already has a parent.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        initViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @SuppressLint("NewApi")
    private void setGradientBackground(int color1, int color2) {
        // create a gradient
        int[] colors = new int[] { color1, color2 };
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                colors);
        // setBackground exists from API 16. Older versions fall back to setBackgroundDrawable, and
        // the lint check is suppressed for this reason.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.setBackground(gradient);
        } else {
            rootView.setBackgroundDrawable(gradient);
        }
    }

    private void initViews() {
        listView = (ListView)ViewUtil.findChildView(rootView,R.id.listview);
        // footerView survives with the cached root view, so it is created and attached only once.
        // Without this check, each recreation would add another footer to the same list.
        if (footerView == null) {
            initFooter();
            listView.addFooterView(footerView);
        }
        // no rows of its own: the list shows its footer, the box slots
        listView.setAdapter(null);
        setGradientBackground(0xFF687EEB, 0xFF203978);
        loadGames();
    }

    private void loadGames(){
        Map<String,Object> params = new HashMap<>();
        params.put("page","1");
        params.put("page_count","30");
        // Only an "error" value of "0" updates the slots. Error, cancel and finish callbacks do
        // nothing, so the previous binding stays.
        HttpUtil.sendCommonRequest(AppConstants.runGamePath,params,new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String result) {
                String errorCode;
                JSONObject rootobj = JSONObject.parseObject(result);
                errorCode = rootobj.getString("error");
                if (errorCode.equals("0")){
                    JSONArray dataObj = rootobj.getJSONArray("data");
                    games = JSONArray.parseArray(dataObj.toString(),AppInfo.class);
                    bindDownloadButtons();
                }
            }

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

    private void initFooter(){
        footerView = View.inflate(getActivity(), R.layout.box_footer_view,null);

        View v1 = (View)ViewUtil.findChildView(footerView,R.id.item1);
        View v2 = (View)ViewUtil.findChildView(footerView,R.id.item2);
        View v3 = (View)ViewUtil.findChildView(footerView,R.id.item3);
        View v4 = (View)ViewUtil.findChildView(footerView,R.id.item4);
        // Order matters: bindDownloadButtons pairs itemViews at index i with games at index i.
        itemViews.add(v1);
        itemViews.add(v2);
        itemViews.add(v3);
        itemViews.add(v4);
        TextView btn = (TextView)ViewUtil.findChildView(footerView,R.id.box_more);
        ImageView image = (ImageView)ViewUtil.findChildView(footerView,R.id.box_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.startActivity(getActivity(),BoxGameActivity.class);
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.startActivity(getActivity(), BoxGameActivity.class);
            }
        });
    }

    private void bindDownloadButtons(){
        for(int i=0;i<itemViews.size();i++){
            BoxDownButton button = (BoxDownButton)ViewUtil.findChildView(itemViews.get(i),R.id.button);
            // Binding needs more than four games. For example, 30 games fill slots 0 to 3 with
            // games 0 to 3, while exactly 4 games bind no slot. currentItem only keeps the most
            // recently bound slot.
            if (games.size()>4 && !ValidationUtils.isEmpty(games.get(i))) {
                currentItem = new BoxDownloadItem(button, games.get(i));
                currentItem.bindButton();
            }
        }
    }

    public class BoxDownloadItem extends BoxDownHolder {

        private BoxDownButton btn;
        private AppInfo info;

        public BoxDownloadItem(BoxDownButton button,AppInfo app){
            btn = button;
            info = app;
        }
        /**
         * Hands the app, button and this fragment to BoxDownHolder first. Then the button's click
         * handler is set with this holder, so clicks act on the bound app.
         */
        public void bindButton(){
            bindWithFragment(getActivity(),info, btn,BoxFragment.this);
            btn.setOnClick(info,this,getActivity());
        }
    }
}
