/*
 * Shows a paged, pull-to-refresh list of news items from the news pool endpoint, and opens an
 * item's URL in NewsItemActivity when it is tapped. The first request starts when the fragment
 * first becomes visible; after that, refresh and load-more both go through requestNews, which
 * posts the paging keys saved in preferences and saves the keys the server returns. Each response
 * item is copied field by field into a GameDetailBean: topic into name, url into subtitle, source
 * into language, and the image lists into tags and screenshots. Page 1 builds a new NewsAdapter,
 * and later pages are appended to it. A refused request makes requestNewsKey fetch and store a
 * fresh key and then repeat the same page request.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.NewsItemActivity;
import com.norrifen.modifysbapp.adapter.BaseListAdapter2;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.GameDetailBean;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.cipher.TokenDecoder;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.SubjectGridView;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏-->资讯界面
 */
public class GameNewsFragment extends Fragment implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {


    /**
     * Root of the inflated layout; initViews looks up its children from this field rather than
     * from its view parameter.
     */
    private View rootView;
    private RefreshListview refreshList;//刷新listView

    private List<GameDetailBean> newsList;
    private NewsAdapter newsAdapter;
    private LoadDataErrorLayout errorLayout;//错误加载布局

    /**
     * Next page to ask for. A page-1 reply sets it to 2, each non-empty later page adds 1, and
     * onRefresh puts it back to 1.
     */
    private int page = 1;
    /**
     * Lets setUserVisibleHint start the initial request only on the first time the fragment
     * becomes visible.
     */
    private boolean firstLoad = true;
    /**
     * Collects the parsed items of every non-empty page in arrival order; onRefresh does not clear
     * it.
     */
    private List<GameDetailBean> allNews = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_news, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        // Children are looked up from rootView. ListViewUtil applies the list's shared setup after
        // this fragment is registered as its refresh and load-more listener.
        refreshList = (RefreshListview) ViewUtil.findChildView(rootView, R.id.pull_refresh_list_selet);
        refreshList.setListViewListener(this);
        ListViewUtil.setupRefreshListview(refreshList);

        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The parser stores each item's article url in subtitle, so that value is what
                // goes to NewsItemActivity as the "url" extra.
                GameDetailBean news = (GameDetailBean) adapterView.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("url", news.getSubtitle());
                intent.setClass(getActivity(), NewsItemActivity.class);
                startActivity(intent);
            }
        });

    }
    /**
     * Time of the last load-more request actually sent, used by the one-second throttle in
     * onLoadMore.
     */
    long lastRequestTime = 0;
    /**
     * True while a renewed key has been requested after a refusal; a second refusal finds it set
     * and does not renew again.
     */
    private boolean keyRenewed;
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onRefresh() {
        // Clears the previous page's items and restarts at page 1 with the stored keys; the page-1
        // reply then replaces the adapter.
        if (newsList != null) {
            newsList.clear();
        }
        page=1;
        requestNews("youxi", PrefsUtils.getString("startkey"), PrefsUtils.getString("newkey"), page);
    }

    @Override
    public void onLoadMore() {
        // Example: two load-more calls 600 ms apart send one request; the second call only resets
        // the footer.
        if (System.currentTimeMillis() - lastRequestTime > 1000) {
            requestNews("youxi", PrefsUtils.getString("startkey"), PrefsUtils.getString("newkey"), page);
            lastRequestTime = System.currentTimeMillis();
        } else {
            // Nothing is asked within a second of the last ask; the footer the list set to
            // loading goes back, or it would refuse every later load-more.
            refreshList.stopLoadMore();
        }
    }


    @Override
    public void onReload() {

    }


    /**
     * Builds the newspool request from the paging keys, the page number and device data. idx is
     * the offset of the first item at 20 per page, so page 3 sends idx 40. "key" is the decoded
     * value that requestNewsKey saves as "resultnew". Nothing is sent when type is empty.
     */
    private void requestNews(final String type, String startKey, String newKey, final int pgnum) {
        if (!TextUtils.isEmpty(type)) {
            Map<String, Object> params = new HashMap<>();
            params.put("type", type);
            params.put("startkey", startKey);
            params.put("newkey", newKey);
            params.put("pgnum", pgnum);
            params.put("ime", DeviceUtils.getImei(getContext()));
            params.put("idfa", "");
            params.put("key", PrefsUtils.getString("resultnew"));
            params.put("idx", (pgnum - 1) * 20);
            params.put("apptypeid", "YOUR_APP_ID");
            params.put("appver", AppConstants.appVersion);
            params.put("qid", "YOUR_APP_ID");
            params.put("position", PrefsUtils.getString("city"));
            HttpUtils.post(AppConstants.apiHost + "/newsapi/newspool", params, new BaseCallback<String>() {

                @Override
                public void onSuccess(String resultData) {
                    try {
                        errorLayout.hideErrorView();
                        JSONObject jsonObject = new JSONObject(resultData);
                        int code = jsonObject.getInt("stat");
                        // endkey is saved as the next startkey on every parsed reply, even a
                        // refused one. newkey only replaces the stored one when it is non-empty,
                        // so an empty reply keeps the previous key.
                        String startkey = jsonObject.getString("endkey");
                        PrefsUtils.putString2("startkey", startkey);
                        String newkey  = jsonObject.getString("newkey");
                        if(!ValidationUtils.isEmptyValue(newkey)){
                            PrefsUtils.putString2("newkey", newkey);
                        }

                        // A reply that gets through resets keyRenewed, so a later refusal may
                        // renew the key again.
                        if (code == 1) {//请求成功
                            keyRenewed = false;
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            // Replaced on every reply, so newsList holds only the page just
                            // received; allNews keeps the running total.
                            newsList = new ArrayList<>();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GameDetailBean gameDetail = new GameDetailBean();
                                    JSONObject object = (JSONObject) jsonArray.get(i);
                                    // size carries the page number as text, e.g. "2" for items of
                                    // the second page.
                                    gameDetail.setSize(pgnum + "");
                                    gameDetail.setName(object.optString("topic"));
                                    gameDetail.setSubtitle(object.optString("url"));
                                    gameDetail.setReleaseDate(object.optString("hotnews"));
                                    gameDetail.setDeveloper(object.optString("recommendtype"));
                                    gameDetail.setPublisher(object.optString("recommendurl"));
                                    gameDetail.setCategory(object.optString("suptop"));
                                    // rating carries the miniimg_size count, which the adapter
                                    // uses to choose a grid or single-image row.
                                    gameDetail.setRating(object.optInt("miniimg_size"));
                                    gameDetail.setLanguage(object.optString("source"));
                                    // The src values of miniimg become tags and those of lbimg
                                    // become screenshots. A single-image row shows the first
                                    // screenshot and falls back to the first tag.
                                    JSONArray imgArray = object.optJSONArray("miniimg");
                                    JSONArray lbArray = object.optJSONArray("lbimg");
                                    if (imgArray != null && imgArray.length() > 0) {
                                        List<String> tags = new ArrayList<String>();
                                        for (int j = 0; j < imgArray.length(); j++) {
                                            JSONObject imObj = (JSONObject) imgArray.get(j);
                                            tags.add(imObj.optString("src"));
                                        }
                                        gameDetail.setTags(tags);
                                    }
                                    if (lbArray != null && lbArray.length() > 0) {
                                        List<String> tags = new ArrayList<String>();
                                        for (int j = 0; j < lbArray.length(); j++) {
                                            JSONObject imObj = (JSONObject) lbArray.get(j);
                                            tags.add(imObj.optString("src"));
                                        }
                                        gameDetail.setScreenshots(tags);
                                    }
                                    newsList.add(gameDetail);
                                }
                                allNews.addAll(newsList);
                            }

                            // On page 1 the adapter is rebuilt and both the header and footer
                            // indicators are stopped. On later pages the new items are appended,
                            // and page only advances when the page held items, so an empty page is
                            // asked for again on the next load-more.
                            if (pgnum == 1) {
                                newsAdapter = new NewsAdapter(getActivity(), newsList);
                                refreshList.setAdapter(newsAdapter);
                                page = 2;
                                refreshList.stopLoadMore();
                                refreshList.stopRefresh();
                            } else {
                                newsAdapter.addItems(newsList);
                                if (!newsList.isEmpty()) {
                                    page = page + 1;
                                }
                                refreshList.stopLoadMore();
                            }
                        } else {
                            refreshList.stopLoadMore();
                            refreshList.stopRefresh();
                            // A refused request renews the key once and asks for the same page
                            // again when the new key has arrived; a second refusal stops there.
                            keyRenewed = !keyRenewed;
                            if (keyRenewed) {
                                // Retries the same page with the keys this reply just carried,
                                // once the new key has been saved.
                                requestNewsKey(type, startkey, newkey, pgnum);
                            }
                        }

                    } catch (Exception e) {
                        // A reply without stat, endkey or newkey makes getString throw and lands
                        // here; stopping both indicators keeps the list from staying in its
                        // loading state.
                        e.printStackTrace();
                        refreshList.stopLoadMore();
                        refreshList.stopRefresh();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failure only resets the indicators. The error layout is not shown,
                    // and page is unchanged, so the next attempt repeats the same page.
                    refreshList.stopLoadMore();
                    refreshList.stopRefresh();
                }
            });
        }
    }

    /**
     * 适配器
     */
    class NewsAdapter extends BaseListAdapter2<GameDetailBean> {
        /**
         * Kept for reference only; getView and getItemViewType read the inherited items list.
         */
        List<GameDetailBean> items2;
        private Context context;

        public NewsAdapter(Context context, List<GameDetailBean> items2) {
            this.context = context;
            this.items2 = items2;
            if (items2 != null) {
                addItems(items2);
            } else {
                new ArrayList<>();
            }

        }

        private static final int TYPE_SINGLE = 1;//单图
        private static final int TYPE_GRID = 0;//多图

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and convertView is not reused. Rows with a
            // rating of 3 or more use the multi-image grid layout.
            GameDetailBean gdb = null;
            try {
                gdb = items.get(i);
            } catch (Exception e) {
            }

            if (gdb.getRating() >= 3) {
                GridItemHolder gridHolder = new GridItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_new_item, null);
                gridHolder.title = convertView.findViewById(R.id.tv);
                gridHolder.time = convertView.findViewById(R.id.textView11);
                gridHolder.grid = convertView.findViewById(R.id.grid_img);
                convertView.setTag(gridHolder);

                //多图
                ImageAdapter imageAdapter = new ImageAdapter(gdb.getTags());
                    // The grid is made non-clickable and disabled so its image cells do not react
                    // to taps themselves.
                    gridHolder.grid.setClickable(false);
                    gridHolder.grid.setPressed(false);
                    gridHolder.grid.setEnabled(false);
                    gridHolder.grid.setAdapter(imageAdapter);

                gridHolder.title.setText(gdb.getName());
                gridHolder.time.setText(gdb.getLanguage());

            } else {
                //单图
                SingleItemHolder singleHolder = new SingleItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_new_item2, null);
                singleHolder.title = convertView.findViewById(R.id.tv);
                singleHolder.time = convertView.findViewById(R.id.textView11);
                singleHolder.image = convertView.findViewById(R.id.imageViews);
                // The single-image holder is stored under a keyed tag, while the grid holder uses
                // the plain tag.
                convertView.setTag(R.string.vqs_view_tag_2, singleHolder);

                singleHolder.title.setText(gdb.getName());
                singleHolder.time.setText(gdb.getLanguage());
                // If both image lists are empty, the image view keeps whatever the layout
                // inflated.
                if(ValidationUtils.isNonEmptyList(gdb.getScreenshots())){
                    Glide.with(getActivity()).load(gdb.getScreenshots().get(0)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(singleHolder.image);
                }else if(ValidationUtils.isNonEmptyList(gdb.getTags())){
                    Glide.with(getActivity()).load(gdb.getTags().get(0)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(singleHolder.image);
                }

            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Tells the list which recycling pool a row belongs to; getViewTypeCount reports the
            // two pools.
            return items.get(position).getRating() > 3 ? TYPE_GRID : TYPE_SINGLE;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

    }

    class GridItemHolder {
        SubjectGridView grid;
        TextView title;
        TextView time;
    }

    class SingleItemHolder {
        ImageView image;
        TextView title;
        TextView time;
    }

    /**
     * Feeds the grid one cell per image URL, loading each with Glide centre-cropped and fully
     * disk-cached.
     */
    class ImageAdapter extends BaseAdapter {

        List<String> images;

        public ImageAdapter(List<String> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int i) {
            return images.size() == 0 ? 0 : (Serializable) images.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageHolder holder = null;
            // Cells are recycled: a new view and holder are made only when no view is handed in.
            if (view == null) {
                holder = new ImageHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_new_img_item, null);
                holder.image = view.findViewById(R.id.iv);
                view.setTag(holder);
            } else {
                holder = (ImageHolder) view.getTag();
            }

            if (images != null && images.size() > 0) {
                Glide.with(getActivity()).load(images.get(i)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
            }

            return view;
        }
    }

    class ImageHolder {
        ImageView image;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first time the fragment is visible, page 1 is requested with empty paging keys;
        // firstLoad is cleared first so later visibility changes do not repeat it.
        if (getUserVisibleHint() && firstLoad) {
            firstLoad = false;
            requestNews("youxi", "", "", page);
        }
    }

    /**
     * Posts without parameters, reads the "code" string from the reply, decodes it with
     * TokenDecoder and saves the result as "resultnew" before repeating requestNews with the same
     * arguments. A parse failure or network error ends the chain without a retry.
     */
    private void requestNewsKey(final String type, final String startkey, final String newkey, final int pgnum) {
            HttpUtils.post(AppConstants.apiHost + "/newskey/code", null, new BaseCallback<String>() {

                @Override
                public void onSuccess(String resultData) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        String code = jsonObject.getString("code");
                        TokenDecoder td = new TokenDecoder();
                        String jsonStr = td.decode(code, "YOUR_DECODE_KEY");
                        PrefsUtils.putString2("resultnew", jsonStr);
                        requestNews(type, startkey, newkey, pgnum);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }
            });

    }
}
