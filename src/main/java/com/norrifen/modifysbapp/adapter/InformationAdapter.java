/*
 * Lists NewsItemBean articles on top of the ItemListAdapter base that holds the items, binding
 * each row through an ArticleHolder cached in the view tag. The constructor also installs the item
 * click handler on the given ListView, so creating the adapter wires both display and navigation.
 * A tap opens InformationAvticity with the article's id in a Bundle under "newsId".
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
import com.norrifen.modifysbapp.activity.InformationAvticity;
import com.norrifen.modifysbapp.adapter.holder.ArticleHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.NewsItemBean;
import com.norrifen.modifysbapp.util.AppNavigator;

import java.util.List;

public class InformationAdapter extends ItemListAdapter<NewsItemBean> {
    private Context context;
    private LayoutInflater inflater;

    public InformationAdapter(Context context, List<NewsItemBean> list, ListView listView) {
        this.context = context;
        this.addItems(list);
        try {
            inflater = LayoutInflater.from(this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the AdapterView rather than from items, so the position
                // is resolved by whatever adapter the list actually holds, including a header
                // wrapper.
                NewsItemBean bean = (NewsItemBean) parent.getItemAtPosition(position);
                Bundle b = new Bundle();
                b.putString("newsId",bean.getNewsid());
                AppNavigator.startActivityWithBundle(InformationAdapter.this.context, InformationAvticity.class,b);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The bean is fetched first; the holder then fills the row from it on every bind, new or
        // recycled.
        NewsItemBean bean = items.get(position);
        ArticleHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.information_ragment_item, null);
            holder = new ArticleHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ArticleHolder) convertView.getTag();
        }
        holder.bind(bean);
        return convertView;
    }
}
