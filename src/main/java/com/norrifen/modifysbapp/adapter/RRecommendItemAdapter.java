/*
 * Binds recommended-app rows from AppInfo3 records, each with a download-progress icon, a name, a
 * size, a short category tag and a gift marker. onCreateViewHolder inflates the horizontal item
 * layout and builds a holder that owns one DownloadHolder, and onBindViewHolder passes each
 * position to bindItem. bindItem fills the text views and wires the row click to the optional
 * listener. It then converts the record to AppInfo and binds it to that DownloadHolder together
 * with the icon view.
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
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.util.List;

public class RRecommendItemAdapter extends RecyclerView.Adapter<RRecommendItemAdapter.MyReViewHolder> {

    private Context context;
    /**
     * Null until items are supplied, and getItemCount treats that as an empty list.
     */
    private List<AppInfo3> items;
    private Activity activity;
    private ViewClickListener itemClickListener;
    private AppInfo3 currentInfo;

    public interface ViewClickListener {
        void onViewClick(View view, int position);

        void onStringClick(String text, int position);
    }

    public void setItemClickListener(ViewClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<AppInfo3> getItems() {
        return items;
    }

    /**
     * Only swaps the reference, so rows change after one of the adapter's notify methods is
     * called.
     */
    public void setItems(List<AppInfo3> items) {
        this.items = items;
    }

    public RRecommendItemAdapter(Context context, List<AppInfo3> items) {
        this.context = context;
        this.items = items;
    }

    public RRecommendItemAdapter(Context context) {
        this.context = context;
    }

    public RRecommendItemAdapter(Activity activity, List<AppInfo3> items) {
        this.activity = activity;
        this.items = items;
        this.context = activity;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class MyReViewHolder extends RecyclerView.ViewHolder {
        public ImgProgress icon;
        public TextView name;
        public TextView size;
        public TextView downloadCount;
        public LinearLayout layout;
        public ImageView giftIcon;
        /**
         * Created once per holder and re-bound on each bind, so a recycled row reuses it for its
         * new item.
         */
        private DownloadHolder helper;

        public DownloadHolder getHelper() {
            return helper;
        }

        public void setHelper(DownloadHolder helper) {
            this.helper = helper;
        }

        public MyReViewHolder(View view) {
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
    public MyReViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MyReViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(final MyReViewHolder holder, final int position) {
        final AppInfo3 appInfo3 = items.get(position);
        holder.icon.setImageUrl(appInfo3.getThumb());
        holder.name.setText(appInfo3.getTitle());
        // The size line is hidden when the record has no size text and made visible again
        // otherwise, because a recycled row may have hidden it.
        if (ValidationUtils.isNotEmptyValue(appInfo3.getShowFileSize())) {
            holder.size.setText(appInfo3.getShowFileSize());
            holder.size.setVisibility(View.VISIBLE);
     } else {
            holder.size.setVisibility(View.GONE);
        }
        if (ValidationUtils.isNotEmptyValue(appInfo3.getYouxileixing_name())) {
            // Names of four or more characters are cut to their first two, so ABCDE gives AB|,
            // while shorter ones are kept whole, so ABC gives ABC|. Without a name, a fixed
            // fallback label is shown with no separator.
            if (appInfo3.getYouxileixing_name().length() >= 4) {
                holder.downloadCount.setText(appInfo3.getYouxileixing_name().substring(0, 2) + "|");
            } else {
                holder.downloadCount.setText(appInfo3.getYouxileixing_name() + "|");
            }
        } else {
            holder.downloadCount.setText("官方版");
        }

        // The listener is checked at bind time, so it has to be set before rows are bound. The
        // position is captured when the row is bound.
        if (itemClickListener != null) {
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onViewClick(holder.layout, position);
                }
            });
        }

        // The gift icon is shown only for the value 1; an empty value or any other value hides it.
        if (ValidationUtils.isNotEmptyValue(appInfo3.getGift())) {
            if ("1".equals(appInfo3.getGift())) {
                holder.giftIcon.setVisibility(View.VISIBLE);
            } else {
                holder.giftIcon.setVisibility(View.GONE);
            }
        } else {
            holder.giftIcon.setVisibility(View.GONE);
        }

        // The record is converted to AppInfo before binding, and bindClick follows bind on every
        // binding.
        holder.helper.bind(context, ListViewUtil.convertToAppInfo(appInfo3), holder.icon);
        holder.helper.bindClick();
        holder.icon.setIonStartDown(new ImgProgress.DownStartListener() {
            @Override
            public void onStartDown(String id) {

            }
        });
    }

    public MyReViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_horizontal_item_layout, null, false);
        return new MyReViewHolder(view);
    }

}
