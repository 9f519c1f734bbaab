/*
 * Binds recommended-app rows from AppInfo records: a download-progress icon, a name, a size, a
 * short category tag and a gift marker. onCreateViewHolder inflates the horizontal item layout
 * into a holder that owns its own DownloadHolder, and onBindViewHolder hands each position to
 * bindItem. bindItem fills the views and wires the row click to the optional listener. It then
 * binds the record directly to the holder's DownloadHolder together with the icon view.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.download.home.view.DownloadHolder;
import com.norrifen.download.home.view.ImgProgress;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.util.List;

public class RRecommendItemThreeAdapter extends RecyclerView.Adapter<RRecommendItemThreeAdapter.MyThreeViewHolder> {
    private Context context;
    /**
     * Null until items are supplied, and getItemCount treats that as an empty list.
     */
    private List<AppInfo> items;
    private Activity activity;
    private ViewClickListener itemClickListener;


    public interface ViewClickListener {
        void onViewClick(View view, int position);

        void onStringClick(String text, int position);
    }

    public void setItemClickListener(ViewClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public RRecommendItemThreeAdapter(Context context, List<AppInfo> items) {
        this.context = context;
        this.items = items;
    }

    public RRecommendItemThreeAdapter(Context context) {
        this.context = context;
    }

    public List<AppInfo> getItems() {
        return items;
    }

    /**
     * Only swaps the reference, so rows change after one of the adapter's notify methods is
     * called.
     */
    public void setItems(List<AppInfo> items) {
        this.items = items;
    }

    public RRecommendItemThreeAdapter(Activity activity, List<AppInfo> items) {
        this.activity = activity;
        this.items = items;
        this.context = activity;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class MyThreeViewHolder extends RecyclerView.ViewHolder {
        public ImgProgress icon;
        public TextView name;
        public TextView size;
        public TextView downloadCount;
        public LinearLayout layout;
        public ImageView giftIcon;
        /**
         * One DownloadHolder per holder, made in the constructor and re-bound to whichever item
         * the holder currently shows.
         */
        private DownloadHolder helper;

        public DownloadHolder getHelper() {
            return helper;
        }

        public void setHelper(DownloadHolder helper) {
            this.helper = helper;
        }

        public MyThreeViewHolder(View view) {
            super(view);
            icon = (ImgProgress) view.findViewById(R.id.recommend_item_icon_iv);

            name = (TextView) view.findViewById(R.id.recommend_item_name_tv);
            size = (TextView) view.findViewById(R.id.recommend_item_size_tv);
            downloadCount = (TextView) view.findViewById(R.id.recommend_item_downcount_tv);
            layout = (LinearLayout) view.findViewById(R.id.recommend_item_layout);
            giftIcon = (ImageView) view.findViewById(R.id.recommend_item_gift_iv);
            helper = new DownloadHolder();
        }
    }

    @Override
    public MyThreeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MyThreeViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(final MyThreeViewHolder holder, final int position) {
        final AppInfo appInfo = items.get(position);
        // The icon URL comes from getIcon, and the same view is handed to the download helper
        // below.
        holder.icon.setImageUrl(appInfo.getIcon());
        holder.name.setText(appInfo.getTitle());
        // The size line is hidden when there is no size text and made visible again otherwise,
        // because a recycled row may have hidden it earlier.
        if (ValidationUtils.isNotEmptyValue(appInfo.getShowFileSize())) {
            holder.size.setText(appInfo.getShowFileSize());
            holder.size.setVisibility(View.VISIBLE);
        } else {
            holder.size.setVisibility(View.GONE);
        }
        if (ValidationUtils.isNotEmptyValue(appInfo.getYouxileixing_name())) {
            // Names of four or more characters keep only their first two, so WXYZ gives WX|, while
            // shorter ones stay whole, so XYZ gives XYZ|. A missing name shows a fixed fallback
            // label without the separator.
            if (appInfo.getYouxileixing_name().length() >= 4) {
                holder.downloadCount.setText(appInfo.getYouxileixing_name().substring(0, 2) + "|");
            } else {
                holder.downloadCount.setText(appInfo.getYouxileixing_name() + "|");
            }
        } else {
            holder.downloadCount.setText("官方版");
        }

        // The listener is looked up at bind time, so it must be set before binding. The tap
        // reports the position captured at that bind.
        if (itemClickListener != null) {
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onViewClick(holder.layout, position);
                }
            });
        }

        // The gift icon appears only for the value 1; an empty value or any other value hides it.
        if (ValidationUtils.isNotEmptyValue(appInfo.getGift())) {
            if ("1".equals(appInfo.getGift())) {
                holder.giftIcon.setVisibility(View.VISIBLE);
            } else {
                holder.giftIcon.setVisibility(View.GONE);
            }
        } else {
            holder.giftIcon.setVisibility(View.GONE);
        }

        // The record is passed as is, and bindClick runs after bind on every binding.
        holder.helper.bind(context, appInfo, holder.icon);
        holder.helper.bindClick();
        holder.icon.setIonStartDown(new ImgProgress.DownStartListener() {
            @Override
            public void onStartDown(String id) {

            }
        });
    }

    public MyThreeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_horizontal_item_layout, null, false);
        return new MyThreeViewHolder(view);
    }

}
