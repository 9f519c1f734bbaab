/*
 * Lists AppInfo3 items as praise rows with an icon, titles, a praise count, a thumbnail, a
 * PraiseView and a SparkButton. Row views are cached in a PraiseViewHolder stored in the row's
 * tag. Whether an item has been praised is kept on the item itself through setClick and isClick.
 * That way a recycled row shows the right state when it is bound again, and a click marks the item
 * as praised for good.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.util.ShortcutImageUtils;
import com.norrifen.modifysbapp.view.IconTransformation;
import com.norrifen.modifysbapp.view.PraiseView;
import com.norrifen.modifysbapp.view.SparkButton;

import java.util.List;

public class PraiseItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AppInfo3> items;

    public PraiseItemAdapter(Context context, List<AppInfo3> apps) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = apps;
    }

    public List<AppInfo3> getItems() {
        return items;
    }

    public void setItems(List<AppInfo3> items) {
        this.items = items;
    }

    /**
     * Adds to the held list, which is the one given to the constructor or to setItems, and
     * refreshes the rows; setItems alone does not refresh.
     */
    public void appendItems(List<AppInfo3> items) {
        this.items.addAll(items);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PraiseViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.smzdw_item_layout, null, false);
            viewHolder = new PraiseViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.smzdw_item_icon_iv);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.smzdw_item_name_tv);
            viewHolder.praiseView = (PraiseView) convertView.findViewById(R.id.smzdw_item_praiseview);
            viewHolder.pictureView = (ImageView) convertView.findViewById(R.id.smzdw_item_pic_iv);
            viewHolder.sparkButton = (SparkButton) convertView.findViewById(R.id.smzdw_item_sparkbtn);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.smzdw_item_des_tv);
            viewHolder.praiseNumView = (TextView) convertView.findViewById(R.id.smzdw_item_praise_num_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PraiseViewHolder) convertView.getTag();
        }

        final AppInfo3 item = items.get(position);
        Glide.with(context).load(item.getIcon()).bitmapTransform(new IconTransformation(context, 1)).into(viewHolder.icon);
        viewHolder.nameView.setText(item.getSecond_title());
        viewHolder.descriptionView.setText(item.getThird_title());
        viewHolder.praiseNumView.setText(item.getGoods());
        ShortcutImageUtils.bindImageWithOptions(viewHolder.pictureView, item.getThumb(), 8);
        // Both the praise view and the spark button are re-tagged with the item's second title on
        // every bind, so a recycled row never carries another item's tag.
        viewHolder.praiseView.setTag(item.getSecond_title());
        viewHolder.sparkButton.setTag(item.getSecond_title());
        // Praised items show a checked PraiseView and a GONE spark button. Other items are
        // unchecked with the spark INVISIBLE, which keeps its layout space so showing it on click
        // does not shift the row.
        if (item.isClick()) {
            viewHolder.praiseView.setChecked(true);
            viewHolder.sparkButton.setVisibility(View.GONE);
        } else{
            viewHolder.praiseView.setChecked(false);
            viewHolder.sparkButton.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on every bind, so it captures this row's current item and holder,
        // not those of the item the recycled view showed before.
        viewHolder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spark only plays on the first praise. A later tap on a praised item still
                // animates the PraiseView but leaves the spark as it is.
                if (!item.isClick()) {
                    viewHolder.sparkButton.setVisibility(View.VISIBLE);
                    viewHolder.sparkButton.playAnimation();
                }
                viewHolder.praiseView.animatePraise();
                viewHolder.praiseView.setChecked(true);
                // Recording the click on the item is what makes the praised state survive
                // scrolling, since getView reads isClick on each bind.
                item.setClick(true);
            }
        });
        return convertView;
    }

    class PraiseViewHolder {
        ImageView icon;
        TextView nameView;
        TextView descriptionView;
        PraiseView praiseView;
        SparkButton sparkButton;
        ImageView pictureView;
        TextView praiseNumView;
    }
}
