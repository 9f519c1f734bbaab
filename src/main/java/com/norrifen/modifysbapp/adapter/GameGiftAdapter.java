/*
 * Lists gift entries as GiftHolder rows. When a ListView is given, the constructor attaches an
 * item click listener that opens GameGiftDetailsActivity for the tapped gift. The Bundle carries
 * the gift's haoid under gifId and its game package under gamepackage. The items live in the
 * superclass list, filled in the constructor and emptied by clearItems.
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
import com.norrifen.modifysbapp.activity.GameGiftDetailsActivity;
import com.norrifen.modifysbapp.adapter.holder.GiftHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.GiftItem;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.FileSizeUtils;

import java.util.LinkedList;
import java.util.List;

public class GameGiftAdapter extends ItemListAdapter<GiftItem> {

    private Context context;

    public GameGiftAdapter(Context context, List<GiftItem> list,ListView listView) {
        this.context = context;
        if (list != null) {
            addItems(list);
        } else {
            // Only the local parameter is reassigned; the adapter's items stay unchanged.
            list = new LinkedList<>();
        }

        if(listView != null){

            // This replaces any item click listener already set on the ListView. getItemAtPosition
            // resolves the tapped position through the list's own adapter.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Any failure, such as an item at that position that is not a GiftItem, is
                    // swallowed, and nothing opens.
                    try {
                        GiftItem giftItem = (GiftItem) parent.getItemAtPosition(position);
                        Bundle bundle = new Bundle();
                        bundle.putString("gifId", giftItem.getHaoid());
                        bundle.putString("gamepackage", giftItem.getGame_package());
                        AppNavigator.startActivityWithBundle(context, GameGiftDetailsActivity.class, bundle);
                    }catch (Exception e){

                    }
                }
            });
        }
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // items must hold position, or get throws IndexOutOfBoundsException.
        GiftItem item = items.get(position);

        // A recycled view is never reused; each row is inflated anew.
        View v;
        if (view != null) {
            v = null;
        } else {
            v = view;
        }
        GiftHolder holder = null;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.game_gifts_item, null);
            holder = new GiftHolder(v,context);
            v.setTag(holder);
        }else {
            holder = (GiftHolder) FileSizeUtils.cast(v.getTag());
        }

        if (null != holder) {
            holder.bind(item,context,position);
        }

        return v;
    }

    //数据为空
    public void clearItems(){

        items.clear();
        notifyDataSetChanged();
    }

}
