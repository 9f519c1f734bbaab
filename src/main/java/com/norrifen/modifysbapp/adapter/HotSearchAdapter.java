/*
 * Shows hot-search AppInfo entries as rows holding a title and an icon, with row views reused
 * through an AppHolder kept in the view tag. The list passed in is used as is and must not be
 * null, because getCount reads its size directly.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ShortcutImageUtils;

import java.util.List;

public class HotSearchAdapter extends BaseAdapter {
    private Context context;
    private List<AppInfo> items;
    private LayoutInflater inflater;

    public HotSearchAdapter(Context context, List<AppInfo> items) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_hot_data_item, null);
            holder = new AppHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.search_hot_item_appNameTv);
            holder.iconView = (ImageView) convertView.findViewById(R.id.search_hot_item_appiconIv);
            convertView.setTag(holder);
        } else {
            holder = (AppHolder) convertView.getTag();
        }
        // Only the first three entries show an icon
        if (position <= 2) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.nameText.setText(items.get(position).getTitle());
            // A new ShortcutImageUtils is made on each bind of a top row to load the item's icon,
            // cropped, into the row's ImageView.
            ShortcutImageUtils shortcutImageUtils = new ShortcutImageUtils(context);
            shortcutImageUtils.loadCroppedImage(items.get(position).getIcon(),
                    holder.iconView);

        } else {
            // Hiding is needed here because a row recycled from one of the top positions would
            // otherwise still show its old icon.
            holder.iconView.setVisibility(View.GONE);
            holder.nameText.setText(items.get(position).getTitle());
        }
        return convertView;
    }

    /**
     * Only a view cache; it holds no item data, so each bind sets the title again.
     */
    class AppHolder {
        TextView nameText;
        ImageView iconView;
    }
}
