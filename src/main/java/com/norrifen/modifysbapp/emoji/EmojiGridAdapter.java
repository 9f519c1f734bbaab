/*
 * Binds a list or array of EmojiItem objects to grid cells that each show one drawable at a fixed
 * pixel height given by the caller. getView reuses a recycled cell and the ViewHolder in its tag
 * when one is offered, so each cell is inflated only once. With showDelete set, the last position
 * gets the delete icon as its background, and all other cells get a transparent one.
 */
package com.norrifen.modifysbapp.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norrifen.modifysbapp.R;

import java.util.List;

class EmojiGridAdapter extends ArrayAdapter<EmojiItem> {
    /**
     * When true, the item at the last position is drawn with the delete icon as its background.
     */
    private boolean showDelete=false;
    /**
     * Height in pixels applied to every icon; the width always fills the cell.
     */
    private int itemSize;

    public EmojiGridAdapter(Context context, List<EmojiItem> objects, int itemSize) {
        super(context, R.layout.emoji_item, objects);
        showDelete=false;
        this.itemSize = itemSize;
    }

    public EmojiGridAdapter(Context context, List<EmojiItem> objects,boolean showDelete, int itemSize) {
        super(context, R.layout.emoji_item, objects);
        this.showDelete = showDelete;
        this.itemSize = itemSize;
    }

    public EmojiGridAdapter(Context context, EmojiItem[] objects, int itemSize) {
        super(context, R.layout.emoji_item, objects);
        showDelete=false;
        this.itemSize = itemSize;
    }

    public EmojiGridAdapter(Context context, EmojiItem[] objects,boolean showDelete, int itemSize) {
        super(context, R.layout.emoji_item, objects);
        this.showDelete = showDelete;
        this.itemSize = itemSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated cell needs a holder; a recycled convertView already carries one
        // in its tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(),R.layout.emoji_item,null);
            ViewHolder holder = new ViewHolder();
            holder.icon=(ImageView)convertView.findViewById(R.id.emoji_Iv);
            convertView.setTag(holder);
        }
        EmojiItem emoji=getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.icon.setImageResource(emoji.getResId());
        // The background is set in both branches because a recycled cell may still carry the
        // delete background from the last position.
        if (showDelete && position == getCount() - 1) {
            holder.icon.setBackgroundResource(R.drawable.emoji_delete_icon);
        } else {
            holder.icon.setBackgroundResource(android.R.color.transparent);
        }
        // The params are rebuilt on every bind, so a recycled cell always ends up at itemSize
        // tall.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemSize);
        holder.icon.setLayoutParams(params);
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
    }

}
