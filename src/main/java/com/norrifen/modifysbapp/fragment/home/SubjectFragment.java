/*
 * Shows a paged list of topic collections, each row being a cover image over a horizontal strip of
 * apps. The view is inflated once and kept in rootView, so it survives the fragment's view being
 * torn down and rebuilt. initViews wires the list and error layout, then loadPage(1) sends the
 * first request. Each response is parsed by parseItems into RecommendItem rows. Page 1 installs a
 * new RecommendAdapter; later pages, requested from onLoadMore, append to it. A server error code
 * shows the error layout, whose reload button restarts from page 1.
 */
package com.norrifen.modifysbapp.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.CompilationsContentActivity;
import com.norrifen.modifysbapp.adapter.HorizontalAppAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.FourValueBundle;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectFragment extends Fragment implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

    RecommendAdapter adapter;
    private View rootView;
    private RefreshListview listView;

    private LoadDataErrorLayout errorLayout;

    private long lastLoadTime;
    List<RecommendItem> cachedItems = new ArrayList<>();
    List<RecommendItem> items;
    RecommendItem currentItem;
    FourValueBundle subjectInfo;
    List<AppInfo> games;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only on the first call; later calls reuse the same tree, so the list, adapter
        // and loaded rows stay as they were.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.homef_subjectf_layout,container,false);
        }

        // 缓存的 rootView 需要判断是否已经被加过 parent，如果有 parent 需要从 parent 删除掉
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // The cached view may still belong to the container from the previous view creation, and
        // Android refuses to add a view that already has a parent.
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

    /**
     * Number of the last page requested. onLoadMore raises it before the request is sent, and
     * initViews and onReload reset it to 1.
     */
    private int page = 1;

    private void initViews() {
        listView = (RefreshListview) ViewUtil.findChildView(rootView,R.id.pull_refresh_list);

        listView.setListViewListener(this);
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(true);
        // Pull-to-refresh is off, so onRefresh only has to clear the indicator. Paging happens
        // through auto and pull load-more.
        listView.setPullRefreshEnable(false);
        errorLayout = (LoadDataErrorLayout)ViewUtil.findChildView(rootView,R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);

        page = 1;
        loadPage(1);
    }

    private void loadPage(final int pageNum){
        Map<String,Object> params = new HashMap<>();
        params.put("crc",PrefsUtils.getString("crc"));
        params.put("page",pageNum);
        HttpUtil.sendRequest(AppConstants.topicIndexPath,params,new LoadErrorCallback<String>(getActivity(),errorLayout){
            @Override
            public void onSuccess(String result) {
                String errorCode = JSON.parseObject(result).getString("error");
                errorLayout.hideError();
                // The body is parsed twice: once here for the "error" field and again in
                // parseItems for "data".
                if("0".equals(errorCode)){
                    items = parseItems(result);
                    // Page 1, whether the first load or a reload, replaces the adapter. The new
                    // adapter keeps the freshly parsed list as its own backing list.
                    if (pageNum == 1){
                        adapter = new RecommendAdapter(getActivity(),items,listView);
                        listView.setAdapter(adapter);
                    }else{
                        adapter.appendItems(items);
                    }
                }else{
                    // items holds whatever the last successful parse left. When there are no rows,
                    // the load-more footer is hidden so only the error layout shows.
                    if(ValidationUtils.isEmpty(items)){
                        listView.getFrooterLayout().hide();

                    }
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }

            }
        });
    }

    /**
     * Each element of "data" must carry an "info" object and a "game" array. A missing one throws
     * and is caught, and the list parsed so far is returned. For example, if the third element
     * lacks "info", two rows come back. The result is also stored in the items field.
     */
    private List<RecommendItem> parseItems(String content){
        items = new ArrayList<>();
        try{
            JSONArray array = JSONObject.parseObject(content).getJSONArray("data");
            for (int i=0;i<array.size();i++){
                currentItem = new RecommendItem();
                JSONObject rootobj = array.getJSONObject(i);
                subjectInfo = JSONObject.parseObject(rootobj.getJSONObject("info").toString(),FourValueBundle.class);
                games = JSONObject.parseArray(rootobj.getJSONArray("game").toString(),AppInfo.class);
                currentItem.setInfo2(subjectInfo);
                currentItem.setInfo(games);
                items.add(currentItem);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public void onRefresh() {
        // Pull refresh is disabled, so any refresh that starts is simply stopped.
        ListViewUtil.stopLoading(listView);
    }

    @Override
    public void onLoadMore() {
        // Requests closer than 1000 ms to the previous one are dropped. For example, with the last
        // load at t=5000, a scroll at t=5600 is ignored, and one at t=6200 asks for the next page.
        // The indicator is stopped right after sending, without waiting for the reply.
        if (System.currentTimeMillis()-lastLoadTime>1000){
            page++;
            loadPage(page);
            lastLoadTime = System.currentTimeMillis();
            ListViewUtil.stopLoading(listView);
        }

    }

    @Override
    public void onReload() {
        page = 1;
        loadPage(1);
    }

    /**
     * Holds the row list the list view shows. appendItems grows that same list in place and
     * notifies the view.
     */
    class RecommendAdapter extends BaseAdapter{

        private List<RecommendItem> items;
        private Context context;

        public RecommendAdapter(Context context, List<RecommendItem> items, ListView listView){
            this.context = context;
            this.items = items;
        }

        /**
         * 追加数据
         * @param items
         */
        private void appendItems(List<RecommendItem> items){
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecommendItemHolder holder;
            // Row views are recycled. The holder is created once per inflated row and kept in its
            // tag, but bind runs on every call because a recycled row may now show another item.
            if (convertView == null){
                convertView = View.inflate( context,R.layout.recommend_item_horizontal_layout,null);
                holder = new RecommendItemHolder(convertView,context,this);
                convertView.setTag(holder);
            }else{
                holder = (RecommendItemHolder)convertView.getTag();
            }

            holder.bind(position,items.get(position).getInfo(),items.get(position).getInfo2());
            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * One row: info is the row's app list and info2 is the collection's cover data.
     */
    class RecommendItem implements Serializable{
        List<AppInfo> info;
        FourValueBundle info2;

        public List<AppInfo> getInfo() {
            return info;
        }

        public void setInfo(List<AppInfo> info) {
            this.info = info;
        }

        public FourValueBundle getInfo2() {
            return info2;
        }

        public void setInfo2(FourValueBundle info2) {
            this.info2 = info2;
        }
    }

    class RecommendItemHolder {
        ImageView thumbnail; //主题
        CommentListLayout commentList; //应用
        public RecommendItemHolder(View itemView, Context context,RecommendAdapter adapter){
            thumbnail = (ImageView)ViewUtil.findChildView(itemView,R.id.recommend_item_three_pic_iv);
            commentList = (CommentListLayout)ViewUtil.findChildView(itemView,R.id.recommend_item_three_layout);
        }


        /**
         * Rebinds everything on each call: the cover image, a new HorizontalAppAdapter for the
         * strip, and both click listeners. This keeps a recycled row from keeping the previous
         * item's apps or target. The second value of info is what Glide loads; the third is sent
         * as the collection id.
         */
        public void bind(int pos,final List<AppInfo> appList,final FourValueBundle info){

            Glide.with(getActivity())
                    .load(info.getSecond())
                    .transform(new RoundedCornersTransformation(getActivity(),6))
                    .placeholder( R.drawable.gray_bg_long )
                    .error( R.drawable.gray_bg_long )
                    .into(thumbnail);
            final HorizontalAppAdapter appAdapter = new HorizontalAppAdapter(getActivity(),appList);
            commentList.setAdapter(appAdapter);
            appAdapter.populateList();

            commentList.setItemClickListener(new CommentListLayout.ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    AppNavigator.handleAppClick(appList.get(pos),getActivity());
                }
            });
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("compilationsID",info.getThird());
                    AppNavigator.startActivityWithBundle(getActivity(),CompilationsContentActivity.class,bundle);
                }
            });
        }
    }

}
