/*
 * Fills a list view with app entries: each row shows an icon, title, summary, a gift marker, a
 * line with the release date coloured ahead of the type and size, and download controls. setItems
 * replaces the list and addItems appends to it, and both redraw the list. getView reuses rows
 * through a ViewHolder kept in the row's tag and hands download state to the holder's bindView and
 * the row's DownButton. A day header is shown by comparing each item's day with the previous
 * item's, so the order of the list decides where headers appear.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class GameListAdapter3 extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;


    private List<AppInfo> items;

    /**
     * The adapter keeps the activity for Glide, the download controls and colour lookups, and
     * builds rows with an inflater taken from it.
     */
    public GameListAdapter3(Activity activity) {
        this.activity = activity;
        activity.getLayoutInflater();
        inflater = LayoutInflater.from(activity);
    }


    public void setItems(List<AppInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * setItems must have been given a non-null list first, or addAll here throws a
     * NullPointerException.
     */
    public void addItems(List<AppInfo> moreitems) {
        this.items.addAll(moreitems);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * With no list set this returns a boxed Integer 0, not null, and with a list it casts the
     * AppInfo to Serializable.
     */
    @Override
    public Object getItem(int location) {
        return items != null ? (Serializable) items.get(location) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's child views so a recycled row is not searched again; the download-state
     * fields come from DownloadStateHolder.
     */
    public class ViewHolder extends DownloadStateHolder {
        LinearLayout tabLayout;
        TextView nameView;
        ImageView iconView;
        TextView gameNameView;
        TextView infoView;

        LinearLayout dateLayout;
        TextView dateView;
        TextView typeView;
        TextView sizeView;
        LinearLayout downLayout;
        DownButton downButton;
        ImageView giftIcon;

        TextView statusView;
        TextView progressTextView;
        ProgressBar progressBar;

    }

    /**
     * inputtime is epoch seconds as a string, multiplied by 1000 for milliseconds, so "1500"
     * becomes 1500000L. It must be numeric and non-empty, or parseLong throws; the callers check
     * for empty first. The label is a fixed today or yesterday text, or else the formatted date
     * with a suffix.
     */
    private void bindDateHeader(ViewHolder viewHolder, AppInfo app) {
        if (DateUtils.isToday(new Date(Long.parseLong(app.getInputtime()) * 1000))) {
            viewHolder.nameView.setText("今日上新");
        } else if (DateUtils.isYesterday(new Date(Long.parseLong(app.getInputtime()) * 1000))) {
            viewHolder.nameView.setText("昨日上新");
        } else {
            viewHolder.nameView.setText(DateUtils.formatDate(Long.parseLong(app.getInputtime()) * 1000) + "上新");
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        ViewHolder mViewHolder;
        String datePrefix = "";
        final AppInfo app = items.get(pos);
        // A new row is inflated and its holder filled only when there is no view to recycle;
        // otherwise the holder comes back from the tag set below.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_new_first, null, false);
            mViewHolder = new ViewHolder();

            mViewHolder.tabLayout = (LinearLayout) ViewUtil.findChildView(convertView, R.id.lineTab);
            mViewHolder.nameView = (TextView) ViewUtil.findChildView(convertView, R.id.txtName);

            mViewHolder.iconView = (ImageView) convertView.findViewById(R.id.imgGame);
            mViewHolder.gameNameView = (TextView) convertView.findViewById(R.id.txtGameName);
            mViewHolder.infoView = (TextView) convertView.findViewById(R.id.txtInfo);

            mViewHolder.dateLayout = (LinearLayout) ViewUtil.findChildView(convertView, R.id.lineDate);
            mViewHolder.dateView = (TextView) ViewUtil.findChildView(convertView, R.id.txtGameDate);
            mViewHolder.typeView = (TextView) ViewUtil.findChildView(convertView, R.id.txtGameType);
            mViewHolder.sizeView = (TextView) ViewUtil.findChildView(convertView, R.id.txtSize);
            mViewHolder.downLayout = (LinearLayout) ViewUtil.findChildView(convertView, R.id.lineDown);
            mViewHolder.statusView = (TextView) ViewUtil.findChildView(convertView, R.id.homeAppss);
            mViewHolder.progressTextView = (TextView) ViewUtil.findChildView(convertView, R.id.homeAppsss);
            mViewHolder.progressBar = (ProgressBar) ViewUtil.findChildView(convertView, R.id.horProgress);
            mViewHolder.downButton = (DownButton) ViewUtil.findChildView(convertView, R.id.btnDown);
            mViewHolder.giftIcon = (ImageView) ViewUtil.findChildView(convertView, R.id.imgGift);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The icon is reloaded on every call, so a recycled row never keeps the previous item's
        // image.
        Glide.with(activity)
                .load(app.getIcon())
                .bitmapTransform(new RoundedCornersTransformation(activity, 1))
                .into(mViewHolder.iconView);
        // Download state, progress and the date and download layouts are bound again for each
        // position, because a recycled holder still carries the last item's state.
        mViewHolder.bindView(activity, app, mViewHolder.downButton, mViewHolder.progressBar, mViewHolder.progressTextView, mViewHolder.statusView, mViewHolder.dateLayout, mViewHolder.downLayout);
        // The click handler is replaced on every bind so it acts on this position's app, not on
        // the one the row last showed.
        mViewHolder.downButton.setOnClick(app, mViewHolder, activity);
        mViewHolder.gameNameView.setText(app.getTitle());
        mViewHolder.infoView.setText(app.getBriefContent());

        // "1".equals also copes with a null gift value, and any value other than "1" hides the
        // icon.
        if ("1".equals(app.getGift())) {
            mViewHolder.giftIcon.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.giftIcon.setVisibility(View.GONE);
        }

        String typeAndSize;
        // An empty inputtime leaves the date prefix out, so datePrefix stays "".
        if (app.getInputtime().length() > 0) {
            datePrefix = DateUtils.formatDate(Long.parseLong(app.getInputtime()) * 1000) + "上线|";
        }

        // With date prefix "D上线|", type "RPG" and size "12M" the text is "D上线|RPG|12M"; with an
        // empty type name it is "D上线|12M".
        if (app.getYouxileixing_name().length() > 0) {
            typeAndSize = datePrefix + app.getYouxileixing_name() + "|" + app.getShowFileSize();
        } else {
            typeAndSize = datePrefix + app.getShowFileSize();
        }


        // Highlight the release-date prefix
        SpannableStringBuilder style = new SpannableStringBuilder(typeAndSize);
        // The colour covers only the date prefix, from 0 to datePrefix.length(). If formatDate
        // returns 10 characters, the span is 0 to 13 with "上线|" included. With an empty inputtime
        // the span is empty and nothing is coloured.
        style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_52a7ff)), 0, datePrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mViewHolder.dateView.setText(style);

        // Show the date header only on the first item of each day
        if (pos == 0) {
            // The first row has no earlier item to compare with, so it gets a header whenever it
            // has a time.
            mViewHolder.tabLayout.setVisibility(app.getInputtime().length() > 0 ? View.VISIBLE : View.GONE);
            if (app.getInputtime().length() > 0) {
                bindDateHeader(mViewHolder, app);
            }
        } else {

            // Items must arrive grouped by day, because a header is shown only where an item's day
            // key differs from the previous item's. An empty inputtime gives an empty day key, and
            // an item with no day key shows no header.
            String currentDate = items.get(pos).getInputtime().length() > 0 ? DateUtils.formatDayKey(Long.parseLong(items.get(pos).getInputtime()) * 1000) : "";
            // The previous item gets the same empty check, so an item without a time never makes
            // parseLong fail.
            String previousDate = items.get(pos - 1).getInputtime().length() > 0 ? DateUtils.formatDayKey(Long.parseLong(items.get(pos - 1).getInputtime()) * 1000) : "";

            if (currentDate.equals(previousDate) || currentDate.length() == 0) {
                mViewHolder.tabLayout.setVisibility(View.GONE);
            } else {
                mViewHolder.tabLayout.setVisibility(View.VISIBLE);
                bindDateHeader(mViewHolder, app);
            }
        }

        return convertView;

    }

}
