/*
 * Binds a list of AppInfo records to RecyclerView rows. Each row shows an icon with rounded
 * corners, the title, a brief text, a gift badge and one coloured info line, and its download
 * button is wired through that row's DownloadStateHolder. The list comes from the constructor or
 * setApps, and getItemCount treats a null list as empty. Binding casts the context to Activity, so
 * it must be one. A row tap reaches the ItemClickListener with the bound position, but only if the
 * listener was set before the row was bound.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.view.DownButton;
import com.norrifen.download.view.DownloadStateHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.DateUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.util.List;

public class ChoiceOneAdapter extends RecyclerView.Adapter<ChoiceOneAdapter.ViewHolder> {

    /**
     * Held by reference, so later edits to the caller's list appear only after a notify call such
     * as the one in setApps.
     */
    private List<AppInfo> apps;
    private Context context;
    private ItemClickListener listener;

    public ChoiceOneAdapter(Context context, List<AppInfo> returnList) {
        this.context = context;
        this.apps = returnList;
    }

    /**
     * Leaves apps null, so no rows show until setApps supplies a list.
     */
    public ChoiceOneAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list and redraws every row; passing null empties the view.
     */
    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_first, null, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Only reached for positions below getItemCount, so apps is non-null here.
        final AppInfo appInfo = apps.get(position);
        Glide.with(context).load(appInfo.getIcon()).bitmapTransform(new RoundedCornersTransformation(context, 1)).into(viewHolder.iconImage);
        // The holder's own DownloadStateHolder is given this item and the row's download views,
        // and the button then gets the same helper, so both act on one state; a recycled row
        // reuses that helper for its new item.
        viewHolder.getDownloadHelper().bindView((Activity) context, appInfo, viewHolder.downButton, viewHolder.progressBar,
                viewHolder.appsTextTwo, viewHolder.appsTextOne, viewHolder.dateLine, viewHolder.downLine);
        viewHolder.downButton.setOnClick(appInfo, viewHolder.getDownloadHelper(), (Activity) context);
        viewHolder.gameNameText.setText(appInfo.getTitle());
        viewHolder.infoText.setText(appInfo.getBriefContent());
        // The badge shows only for the exact string "1". Both branches set visibility, so a
        // recycled row never keeps a stale badge.
        if ("1".equals(appInfo.getGift())) {
            viewHolder.giftImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.giftImage.setVisibility(View.GONE);
        }

        String datePrefix = "";

        // inputtime is read as seconds and multiplied by 1000 before formatting, e.g. "120"
        // becomes 120000; a non-numeric value throws NumberFormatException.
        if (!ValidationUtils.isEmptyValue(appInfo.getInputtime())) {
            datePrefix = DateUtils.formatDate(Long.parseLong(appInfo.getInputtime()) * 1000) + "|";
        } else {
            String typeAndSize = appInfo.getYouxileixing_name() + "|" + appInfo.getShowFileSize();
        }


        // Empty for state "0" or "". Codes "1", "2" and "3" each get their own label, and any
        // other value gets a fourth; every label ends in "|".
        String statePrefix = "";
        if (!appInfo.getKaice_zhuangtai().equals("0") && !appInfo.getKaice_zhuangtai().equals("")) {
            if (appInfo.getKaice_zhuangtai().equals("1")) {
                statePrefix = "删档测试|";
            } else if (appInfo.getKaice_zhuangtai().equals("2")) {
                statePrefix = "留档测试|";
            } else if (appInfo.getKaice_zhuangtai().equals("3")) {
                statePrefix = "公测|";
            } else {
                statePrefix = "运营|";
            }
        }

        // Always contains at least "|", so the styled text is never empty; with no date and state
        // "0" it is just type|size.
        String typeAndSize = appInfo.getYouxileixing_name() + "|" + appInfo.getShowFileSize();
        // The full text is datePrefix + statePrefix + typeAndSize. Either prefix may be empty.
        SpannableStringBuilder style = new SpannableStringBuilder(datePrefix + statePrefix + typeAndSize);
        // Only the two prefixes are coloured. With datePrefix empty and a 3-character statePrefix, indices
        // 0 to 2 are coloured and typeAndSize keeps the default colour. EXCLUSIVE_EXCLUSIVE keeps text
        // later inserted at either edge uncoloured.
        style.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.color_52a7ff)), 0, (datePrefix + statePrefix).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.dateText.setText(style);
        // Both the listener and the position are read at bind time, so a listener set later
        // reaches a row only after that row binds again.
        if (listener != null) {
            viewHolder.lineContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(viewHolder.lineContainer, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.apps == null ? 0 : apps.size();
    }

    /**
     * Receives the tapped row container and the adapter position captured when the row was bound.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up the row's views once per inflation, so binding only sets values on cached
     * references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView appsTextOne;
        TextView appsTextTwo;
        ProgressBar progressBar;
        DownButton downButton;
        DownloadStateHolder downloadHelper;
        ImageView iconImage;
        TextView gameNameText;
        TextView infoText;
        TextView dateText;
        TextView typeText;
        TextView sizeText;
        LinearLayout dateLine;
        LinearLayout downLine;
        LinearLayout lineContainer;
        ImageView giftImage;

        LinearLayout lineTab;
        TextView nameText;

        public DownloadStateHolder getDownloadHelper() {
            return downloadHelper;


        }

        public ViewHolder(View view) {
            super(view);

            lineContainer = (LinearLayout) ViewUtil.findChildView(view, R.id.lineLayout);
            lineTab = (LinearLayout) ViewUtil.findChildView(view, R.id.lineTab);
            nameText = (TextView) ViewUtil.findChildView(view, R.id.txtName);
            iconImage = (ImageView) view.findViewById(R.id.imgGame);
            gameNameText = (TextView) view.findViewById(R.id.txtGameName);
            infoText = (TextView) view.findViewById(R.id.txtInfo);
            dateLine = (LinearLayout) ViewUtil.findChildView(view, R.id.lineDate);
            dateText = (TextView) ViewUtil.findChildView(view, R.id.txtGameDate);
            typeText = (TextView) ViewUtil.findChildView(view, R.id.txtGameType);
            sizeText = (TextView) ViewUtil.findChildView(view, R.id.txtSize);
            downLine = (LinearLayout) ViewUtil.findChildView(view, R.id.lineDown);
            appsTextOne = (TextView) ViewUtil.findChildView(view, R.id.homeAppss);
            appsTextTwo = (TextView) ViewUtil.findChildView(view, R.id.homeAppsss);
            progressBar = (ProgressBar) ViewUtil.findChildView(view, R.id.horProgress);
            downButton = (DownButton) ViewUtil.findChildView(view, R.id.btnDown);
            giftImage = (ImageView) ViewUtil.findChildView(view, R.id.imgGift);
            // One helper is created per holder and kept for the holder's whole life across
            // recycles.
            downloadHelper = new DownloadStateHolder();
        }
    }
}
