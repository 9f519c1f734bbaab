/*
 * Feeds a ListView with game rows built from AppInfo items, each row inflated from item_new_first
 * with its child views cached in a GameHolder kept as the view's tag. setGames replaces the list
 * and addGames grows it, and both redraw through notifyDataSetChanged. On each getView the holder
 * is filled from the item at that position: a rounded icon loaded by Glide, the title, brief text,
 * type and size line and gift badge. The download button and progress views are handed to the
 * DownloadStateHolder base for download state.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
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
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.io.Serializable;
import java.util.List;

public class GameListAdapter extends BaseAdapter {
    /**
     * Null until setGames is called; getCount reports 0 meanwhile, so no rows are requested.
     */
    private List<AppInfo> games;
    private Activity activity;
    private LayoutInflater inflater;

    public GameListAdapter(Activity activity) {
        this.activity = activity;
        activity.getLayoutInflater();
        inflater = LayoutInflater.from(activity);
    }

    public void setGames(List<AppInfo> games) {
        this.games = games;
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the list object given to setGames, changing it in place, so setGames must have
     * run first with a list that accepts addAll.
     */
    public void addGames(List<AppInfo> games) {
        this.games.addAll(games);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return games != null ? games.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return games != null ? (Serializable) games.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfo gameItem = games.get(position);
        GameHolder holder;
        // Child views are looked up only when a row is first inflated; a recycled row reuses the
        // holder from its tag, so every value set below must be set again on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_first, null, false);
            holder = new GameHolder();
            holder.tabLayout = ViewUtil.findChildView(convertView, R.id.lineTab);
            holder.nameText = ViewUtil.findChildView(convertView, R.id.txtName);
            holder.gameIcon = (ImageView) convertView.findViewById(R.id.imgGame);
            holder.gameNameText = (TextView) convertView.findViewById(R.id.txtGameName);
            holder.infoText = (TextView) convertView.findViewById(R.id.txtInfo);
            holder.dateLayout = ViewUtil.findChildView(convertView, R.id.lineDate);
            holder.dateText = ViewUtil.findChildView(convertView, R.id.txtGameDate);
            holder.typeText = ViewUtil.findChildView(convertView, R.id.txtGameType);
            holder.sizeText = ViewUtil.findChildView(convertView, R.id.txtSize);
            holder.downLayout = ViewUtil.findChildView(convertView, R.id.lineDown);
            holder.downloadSpeedText = ViewUtil.findChildView(convertView, R.id.homeAppss);
            holder.downloadSizeText = ViewUtil.findChildView(convertView, R.id.homeAppsss);
            holder.progressBar = ViewUtil.findChildView(convertView, R.id.horProgress);
            holder.downButton = ViewUtil.findChildView(convertView, R.id.btnDown);
            holder.giftIcon = ViewUtil.findChildView(convertView, R.id.imgGift);
            convertView.setTag(holder);
        } else {
            holder = (GameHolder) convertView.getTag();
        }
        // The icon is loaded again on every bind into the same ImageView, so a recycled row takes
        // the current item's image with a rounded-corner transformation.
        Glide.with(activity)
                .load(gameItem.getIcon())
                .bitmapTransform(new RoundedCornersTransformation(activity, 1))
                .into(holder.gameIcon);
        // bindView and setOnClick run on every bind, so a recycled row is rebound to the current
        // gameItem's button, progress bar, size and speed texts and layouts.
        holder.bindView(activity, gameItem, holder.downButton,
                holder.progressBar, holder.downloadSizeText, holder.downloadSpeedText,
                holder.dateLayout, holder.downLayout);
        holder.downButton.setOnClick(gameItem, holder, activity);
        holder.gameNameText.setText(gameItem.getTitle());
        holder.infoText.setText(gameItem.getBriefContent());
        // Joins type name and size with a bar, e.g. type "Action" and size "45MB" give
        // "Action|45MB".
        holder.dateText.setText(gameItem.getYouxileixing_name() + "|"
                + gameItem.getShowFileSize());
        // Only the exact string "1" shows the badge; null or any other value hides it, and the
        // else branch keeps a recycled row from showing a badge left by an earlier item.
        if ("1".equals(gameItem.getGift())) {
            holder.giftIcon.setVisibility(View.VISIBLE);
        } else {
            holder.giftIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cache of one row's child views; extending DownloadStateHolder lets the same object be passed
     * to bindView and to the download button's click handler.
     */
    public class GameHolder extends DownloadStateHolder {
        LinearLayout tabLayout;
        TextView nameText;
        ImageView gameIcon;
        TextView gameNameText;
        LinearLayout dateLayout;
        TextView dateText;
        TextView typeText;
        TextView sizeText;
        LinearLayout downLayout;
        TextView downloadSpeedText;
        TextView downloadSizeText;
        ProgressBar progressBar;
        TextView infoText;
        DownButton downButton;
        ImageView giftIcon;

    }
}
