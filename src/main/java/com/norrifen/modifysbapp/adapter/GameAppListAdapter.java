/*
 * Adapts a list of AppInfo into rows of a single layout, each bound through a ChoiceAppHolder that
 * is created once per inflated row and kept in the row's tag for reuse. The constructor keeps the
 * caller's list by reference, so addGames and clearGames change that same list and then refresh
 * the view.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.ChoiceAppHolder;
import com.norrifen.modifysbapp.model.AppInfo;

import java.util.List;

public class GameAppListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AppInfo> gameApps;
    Activity activity;

    public GameAppListAdapter(Context context, List<AppInfo> gameApps, Activity activity) {
        this.context = context;
        this.gameApps = gameApps;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the held list and notifies the view, so the new games appear below the existing
     * rows.
     */
    public void addGames(List<AppInfo> gameApps) {
        this.gameApps.addAll(gameApps);
        notifyDataSetChanged();
    }

    public void clearGames() {
        this.gameApps.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gameApps.size();
    }

    @Override
    public Object getItem(int position) {
        return gameApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceAppHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vqs_gameapp_item, null);
            holder = new ChoiceAppHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChoiceAppHolder) convertView.getTag();
        }
        AppInfo app = gameApps.get(position);
        // Each app is flagged with "1" before binding, so the holder always sees it as a choice
        // item whatever the flag held before.
        app.setIsChoice("1");
        holder.bind(app, activity);
        if (convertView!=null) {
            // The app is also stored under a keyed tag, separate from the holder tag set above, so
            // it can be read from the row view without going through the holder.
            convertView.setTag(R.string.vqs_view_tag, app);
        }
        return convertView;
    }
}
