/*
 * Shows AppInfo rows in a ListView and sends taps through statistics reporting to AppNavigator.
 * The constructor installs the item-click listener on the given ListView. On a tap, the listener
 * reads the AppInfo back through the list, sends the reports, may rewrite its download URL, then
 * navigates. getView picks a layout and holder from getItemViewType and caches the holder in the
 * view tag, so recycled rows are rebound rather than inflated again. appendItems, insertItems and
 * clearItems change the shared list in place and notify, while setItems only swaps the reference.
 * updateRecommendRow stores recommendation items and patches the matching visible row directly.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.download.StatisticsReporter;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.ChoiceAppHolder;
import com.norrifen.modifysbapp.adapter.holder.HomeItemHolder;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.wdj.ad.WDJmanager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListAdapter extends BaseAdapter {

    private List<AppInfo> items;
    private Context context;
    private Activity activity;
    private ListView listView;
    /**
     * Set by updateRecommendRow and read in getView's recommend branch, so recommend rows bound
     * later get the same list; it stays null until the first update.
     */
    private List<AppInfo> recommendItems;

    /**
     * These ids go to the ListView recycler and must stay below getViewTypeCount, which is why
     * that method returns 3.
     */
    private final int TYPE_APP = 0, TYPE_RECOMMEND = 1, TYPE_GAME = 2;

    public class RecommendRowHolder {
        TextView titleView;
        RecyclerView recyclerView;

        RRecommendItemThreeAdapter innerAdapter;
    }

    /**
     * Filled by getView's recommend branch and keyed by list position; rebinding a position
     * overwrites its entry, and nothing here removes entries.
     */
    public Map<Integer, RecommendRowHolder> rowHolders = new HashMap<>();

    public AppListAdapter(Context context, List<AppInfo> items, ListView listView, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        this.listView = listView;

        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    try {
                        // The item is read through the AdapterView rather than by indexing items,
                        // so the position is resolved by the view that reported the tap.
                        AppInfo info = (AppInfo) parent.getItemAtPosition(position);

                        // The page-click report depends only on the isTencentApp flag and is sent
                        // in addition to the click report below.
                        if (ValidationUtils.isNotEmptyValue(info.getIsTencentApp())) {
                            StatReporter.reportPageClick(info);
                        }

                        // The last reportClick argument depends on the branch: "2" when apkid is
                        // "wandou", "3" when apkid is set and isBaiduApp is non-empty, and "0"
                        // when apkid is empty. An item with any other apkid and no Baidu flag
                        // sends no click report but is still navigated.
                        if (ValidationUtils.isNotEmptyValue(info.getApkid())) {

                            if ("wandou".equals(info.getApkid())) {
                                // For wandou items the resolved URL is stored as a one-element
                                // bracketed string, so a URL u becomes ["u"], before AppNavigator
                                // reads the item.
                                String url = WDJmanager.getInstance().getSearchDownUrl(info.getDownUrl(), "1");
                                info.setDownUrl_arr("[\"" + url + "\"]");

                                StatisticsReporter.reportClick(info.getAppID(), info.getTitle(), "1", "2");
                            } else if (ValidationUtils.isNotEmptyValue(info.getIsBaiduApp())) {

                                StatisticsReporter.reportClick(info.getAppID(), info.getTitle(), "1", "3");
                            }
                        } else {
                            StatisticsReporter.reportClick(info.getAppID(), info.getTitle(), "1", "0");
                        }
                        AppNavigator.handleAppClick(info, context);

                    } catch (Exception e) {
                        // Any exception, such as a null item, is only logged; navigation is the
                        // last step, so a failure before it means the tap does nothing.
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    public List<AppInfo> getItems() {
        return items;
    }

    public void setItems(List<AppInfo> items) {
        // Swaps the reference without notifyDataSetChanged, so the caller must refresh the view;
        // later append, insert and clear calls change the caller's list itself.
        this.items = items;
    }

    public void appendItems(List<AppInfo> newItems) {

        // A null or empty batch is ignored, so no needless refresh happens.
        if (!ValidationUtils.isEmptyValue(newItems)) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    /**
     * An item whose add_sdk is "1" goes to the front and every other item goes to index ins, which
     * must lie between 0 and the current size. Each insert at ins pushes earlier ones down: with
     * items [A,B], ins 1 and new items [X,Y], the list becomes [A,X,B] and then [A,Y,X,B].
     */
    public void insertItems(List<AppInfo> newItems, int ins) {

        for (int i = 0; i < newItems.size(); i++) {

            if (!ValidationUtils.isEmptyValue(newItems.get(i).getAdd_sdk())) {
                if (newItems.get(i).getAdd_sdk().equals("1")) {
                    items.add(0, newItems.get(i));
                } else {
                    items.add(ins, newItems.get(i));
                }
            } else {
                items.add(ins, newItems.get(i));
            }

        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HomeItemHolder holder = null;
        ChoiceAppHolder choiceAppHolder = null;
        RecommendRowHolder recommendRowHolder = null;
        // The type decides both which layout is inflated and which holder class the tag is cast
        // to, so a recycled view always carries the holder for its own type.
        int type = getItemViewType(position);

        if (convertView == null) {

            if (type == TYPE_APP) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.search_app_type1_layout, null, false);
                holder = new HomeItemHolder(context, convertView);
                convertView.setTag(holder);
            } else if (type == TYPE_RECOMMEND) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.search_type2_layout, null, false);
                recommendRowHolder = new RecommendRowHolder();
                recommendRowHolder.titleView = (TextView) convertView.findViewById(R.id.recommend_item_one_title_tv);
                recommendRowHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recommend_item_one_recyclerview);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                recommendRowHolder.recyclerView.setLayoutManager(linearLayoutManager);

                recommendRowHolder.innerAdapter = new RRecommendItemThreeAdapter(context);
                recommendRowHolder.recyclerView.setAdapter(recommendRowHolder.innerAdapter);
                convertView.setTag(recommendRowHolder);

            } else if (type == TYPE_GAME) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.vqs_gameapp_item, null, false);
                choiceAppHolder = new ChoiceAppHolder(context, convertView);
                convertView.setTag(choiceAppHolder);
            }
        } else {
            if (type == TYPE_APP) {
                holder = (HomeItemHolder) convertView.getTag();
            } else if (type == TYPE_RECOMMEND) {
                recommendRowHolder = (RecommendRowHolder) convertView.getTag();
            } else if (type == TYPE_GAME) {
                choiceAppHolder = (ChoiceAppHolder) convertView.getTag();
            }
        }

        // Binding runs for both new and recycled views, so every field a holder shows must be set
        // again here.
        AppInfo info = items.get(position);
        if (type == TYPE_APP) {
            if (holder != null) {
                holder.bind(info, activity);
            }
        } else if (type == TYPE_RECOMMEND) {
            if (recommendRowHolder != null) {
                recommendRowHolder.titleView.setText("80%用户还下载了");
                // The inner adapter keeps its previous items when recommendItems is null or empty.
                if (ValidationUtils.isNonEmptyList(recommendItems)) {
                    recommendRowHolder.innerAdapter.setItems(recommendItems);
                    recommendRowHolder.innerAdapter.notifyDataSetChanged();
                }
                rowHolders.put(position, recommendRowHolder);
            }
        } else if (type == TYPE_GAME) {
            if (choiceAppHolder != null) {
                choiceAppHolder.bind(info, activity);
            }
        }

        return convertView;
    }

    /**
     * 清空列表
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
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
        // The row id comes from the item's own id, not its position.
        return items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets the app layout and every other position gets the game layout.
        return position == 0 ? TYPE_APP : TYPE_GAME;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    public void updateRecommendRow(final int position, final List<AppInfo> appInfos) {
        try {
            recommendItems = appInfos;

            // ListView children hold only the visible rows, so the row's child index is its
            // position minus the first visible position; for example, position 5 with first
            // visible 3 gives child 2.
            final int firstListItemPosition = listView.getFirstVisiblePosition();

            if (position - firstListItemPosition >= 0) {
                View view = listView.getChildAt(position - firstListItemPosition);
                // getChildAt returns null for a row below the visible range, so off-screen rows
                // are skipped here and pick up recommendItems when getView next binds them.
                if (view != null) {
                    // The cast assumes the child at that index is a recommend row; a
                    // ClassCastException from any other row lands in the catch below.
                    RecommendRowHolder holder = (RecommendRowHolder) view.getTag();
                    holder.innerAdapter.setItems(appInfos);
                    holder.innerAdapter.notifyDataSetChanged();
                    holder.innerAdapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
                        @Override
                        public void onStringClick(String key, int pos) {

                        }

                        @Override
                        public void onViewClick(View view, int pos) {
                            AppInfo info = appInfos.get(pos);
                            if ("wandou".equals(info.getApkid())) {
                                // This path resolves the wandou URL with getDownUrl, while the
                                // list item click uses getSearchDownUrl; navigation then gets the
                                // application context instead of the adapter's context.
                                String url = WDJmanager.getInstance().getDownUrl(info.getDownUrl(), "1");
                                info.setDownUrl_arr("[\"" + url + "\"]");
                            }

                            AppNavigator.handleAppClick(info, VqsApp.appContext);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
