/*
 * Binds feature cards from AppInfo3 records, each with an icon, a title, a description and a large
 * picture. onCreateViewHolder inflates the five-item layout into a FiveViewHolder, and
 * onBindViewHolder passes each position to bindFiveItem. Taps on the picture are reported by
 * position to an optional ItemClickListener.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.util.ShortcutImageUtils;
import com.norrifen.modifysbapp.view.IconTransformation;

import java.util.List;

public class RecommendFiveAdapter extends RecyclerView.Adapter<RecommendFiveAdapter.FiveViewHolder> {

    private Context context;
    /**
     * Null until items are supplied, and getItemCount treats that as an empty list.
     */
    private List<AppInfo3> items;
    private ItemClickListener itemClickListener;

    @Override
    public FiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFiveViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FiveViewHolder holder, int position) {
        bindFiveItem(holder, position);
    }

    public RecommendFiveAdapter(Context context) {
        this.context = context;
    }

    public RecommendFiveAdapter(Context context, List<AppInfo3> items) {
        this.context = context;
        this.items = items;
    }

    public FiveViewHolder createFiveViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_five_item_layout, null, false);
        FiveViewHolder viewHolder = new FiveViewHolder(view);
        return viewHolder;
    }

    /**
     * The icon goes through Glide with IconTransformation. The picture goes through ShortcutImageUtils.
     */
    public void bindFiveItem(FiveViewHolder holder, final int position) {
        final AppInfo3 appInfo3 = items.get(position);
        Glide.with(context)
                .load(appInfo3.getIcon())
                .bitmapTransform(new IconTransformation(context, 1))
                .into(holder.icon);
        // Title and description come from the second and third title fields of the record.
        holder.title.setText(appInfo3.getSecond_title());
        holder.description.setText(appInfo3.getThird_title());
        ShortcutImageUtils.bindImageWithOptions(holder.picture, appInfo3.getThumb(), 4);

        // The listener is looked up when the tap happens, not when the row is bound, so setting it
        // after rows are bound still works. The position is fixed when the row is bound.
        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public class FiveViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        ImageView picture;
        TextView description;

        public FiveViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.recommend_item_five_icon_iv);
            title = (TextView) itemView.findViewById(R.id.recommend_item_five_name_tv);
            picture = (ImageView) itemView.findViewById(R.id.recommend_item_five_pic_iv);
            description = (TextView) itemView.findViewById(R.id.recommend_item_five_des_tv);
        }
    }

    /**
     * May be set before or after binding, because bindFiveItem reads it at tap time.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives only the position, so the caller looks the record up in the list it supplied.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Swaps the reference only, so rows change after a notify call.
     */
    public void setItems(List<AppInfo3> items) {
        this.items = items;
    }
}
