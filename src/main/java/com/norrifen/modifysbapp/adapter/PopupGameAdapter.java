/*
 * Lists AppInfo games as icon rows for a popup, each bound by an AppIconHolder that is created
 * once per row and kept in the view's tag.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.AppIconHolder;
import com.norrifen.modifysbapp.model.AppInfo;

import java.util.List;

public class PopupGameAdapter extends BaseAdapter{

    private Context context ;
    private List<AppInfo> games ;
    /**
     * Passed unchanged to every row's bind.
     */
    private String fromPage ;


    public PopupGameAdapter(Context context, List<AppInfo> games, String fromPage) {
        this.context = context ;
        this.games = games ;
        this.fromPage = fromPage;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AppIconHolder holder = null ;

        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.game_item_fuchuang, null) ;
            holder = new AppIconHolder(context, view) ;
            view.setTag(holder) ;
        }else{
            holder = (AppIconHolder) view.getTag() ;
        }

        if(holder != null) {
            // Besides the game, the holder gets the row index, the total count and the source page
            // string, so each row is bound knowing its place in the list and the page it came
            // from.
            holder.bind(games.get(i), i, getCount(), fromPage);
        }

        return view;
    }
}
