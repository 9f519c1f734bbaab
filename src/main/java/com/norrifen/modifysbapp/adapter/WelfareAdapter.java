/*
 * Lists welfare items as rows bound by WelfareHolder. A tap opens WelfareContentActivity with the
 * tapped item's goods_id passed as "gifId". The list is handed to the ItemListAdapter base through
 * setItems, but it is also kept in welfares, which is what getCount, getItem and getView read and
 * what addWelfares appends to.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.WelfareContentActivity;
import com.norrifen.modifysbapp.adapter.holder.WelfareHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.WelfareItem;
import com.norrifen.modifysbapp.util.AppNavigator;

import java.util.ArrayList;
import java.util.List;

public class WelfareAdapter extends ItemListAdapter{

    private Context context ;
    private List<WelfareItem> welfares ;
    private LayoutInflater inflater ;


    public WelfareAdapter(Context context, List<WelfareItem> welfares, ListView listView) {
        this.context = context ;
        // Called with the list as given, before the null check below.
        setItems(welfares);
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if(welfares == null){
            this.welfares = new ArrayList<WelfareItem>();
        }else{
            // The caller's list is kept as the same object, so addWelfares also grows it.
            this.welfares = welfares ;
        }
        inflater = LayoutInflater.from(context);
        // listView is used without a check, so it must not be null.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WelfareItem welfareItem = (WelfareItem) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("gifId", welfareItem.getGoods_id());
                AppNavigator.startActivityWithBundle(context, WelfareContentActivity.class, bundle);
            }
        });
    }

    /**
     * Appends and refreshes the list; data must not be null, since addAll throws on null.
     */
    public void addWelfares(List<WelfareItem> data){
        welfares.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return welfares.size();
    }

    @Override
    public Object getItem(int i) {
        return getWelfare(i);
    }

    public WelfareItem getWelfare(int i){
        return welfares.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        WelfareHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.welfare_item, null);
            holder = new WelfareHolder(convertView) ;
            convertView.setTag(holder);
        }else{
            holder = (WelfareHolder) convertView.getTag();
        }

        if(holder != null){
            holder.bind(welfares.get(position), position);
        }
        return convertView;
    }
}
