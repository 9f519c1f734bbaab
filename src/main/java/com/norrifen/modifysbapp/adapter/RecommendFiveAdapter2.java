/*
 * Always presents exactly one row, of view type 1, holding a title view, a title layout and a
 * vertical RecyclerView backed by a ChoiceOneAdapter. addItems appends to the AppInfo list the
 * adapter stores and then refreshes that single row.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.util.List;

public class RecommendFiveAdapter2 extends BaseAdapter {

    private List<AppInfo> items;
    private Context context;
    private LayoutInflater inflater;
    private final int viewType = 1;

    public RecommendFiveAdapter2(Context context, List<AppInfo> appInfos) {
        this.items = appInfos;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void addItems(List<AppInfo> newItems){
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is fixed at 1 whatever the list size, so the ListView only asks for position
        // 0.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every type from getItemViewType to lie between 0 and
        // getViewTypeCount() - 1; 3 keeps type 1 within that range.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        RecommendViewHolder holder = null;
        // The holder is built and wired only when no view is recycled, so the RecyclerView gets
        // its layout manager and adapter once per inflation, not on every getView call.
        if (convertView == null) {
            switch (type) {
                case 1:

                    convertView = inflater.inflate(R.layout.recommend_five_layout, null, false);
                    holder = new RecommendViewHolder();

                    holder.titleView = (TextView) ViewUtil.findChildView(convertView, R.id.recommend_item_five_des_tv);
                    holder.titleLayout = (RelativeLayout) ViewUtil.findChildView(convertView, R.id.recommend_five_title_layout);
                    holder.recyclerView = (RecyclerView) ViewUtil.findChildView(convertView, R.id.recommend_item_five_recyclerview);
                    LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    holder.recyclerView.setLayoutManager(manager);
                    holder.adapter = new ChoiceOneAdapter(context);
                    holder.recyclerView.setAdapter(holder.adapter);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    // A recycled view can only have come from the type 1 branch, so its tag is a
                    // RecommendViewHolder.
                    holder = (RecommendViewHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case 1:
                break;
        }

        return convertView;
    }

    /**
     * Holds the row's child views and its ChoiceOneAdapter so they can be reused.
     */
    class RecommendViewHolder {
        TextView titleView;
        ChoiceOneAdapter adapter;
        RecyclerView recyclerView;
        RelativeLayout titleLayout;
    }
}
