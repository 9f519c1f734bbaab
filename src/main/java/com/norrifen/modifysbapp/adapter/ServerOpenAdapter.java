/*
 * Renders upcoming game server openings as rows like the game list's: icon, title, gift badge and
 * download views, cached in a ServerHolder in the view tag. Each row adds a coloured prefix from
 * the item's flag and test status ahead of its type and size. An orange info line gives the
 * opening time and server name. A section header is placed by comparing each item's opening day
 * with the previous row's. setGames replaces the list; addGames extends it in place and needs
 * setGames to have run first.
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

public class ServerOpenAdapter extends BaseAdapter {
    /**
     * Null until setGames; getCount is 0 meanwhile, so getView is not reached.
     */
    private List<AppInfo> games;
    private Activity activity;
    private LayoutInflater inflater;

    public ServerOpenAdapter(Activity activity) {
        this.activity = activity;
        activity.getLayoutInflater();
        inflater = LayoutInflater.from(activity);
    }

    public void setGames(List<AppInfo> games) {
        this.games = games;
        this.notifyDataSetChanged();
    }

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
        ServerHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_first, null, false);
            holder = new ServerHolder();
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
            holder = (ServerHolder) convertView.getTag();
        }
        Glide.with(activity)
                .load(gameItem.getIcon())
                .bitmapTransform(new RoundedCornersTransformation(activity, 1))
                .into(holder.gameIcon);
        holder.bindView(activity, gameItem, holder.downButton,
                holder.progressBar, holder.downloadSizeText, holder.downloadSpeedText,
                holder.dateLayout, holder.downLayout);
        holder.downButton.setOnClick(gameItem, holder, activity);
        holder.gameNameText.setText(gameItem.getTitle());
        // Only "1" shows the gift badge; the else branch resets recycled rows.
        if ("1".equals(gameItem.getGift())) {
            holder.giftIcon.setVisibility(View.VISIBLE);
        } else {
            holder.giftIcon.setVisibility(View.GONE);
        }
        // Highlighted prefix: BT flag and test status, empty for status "0" or blank
        String biantai = gameItem.getBiantai().equals("1") ? "BT|" : "";
        String kaiceZhuangtai = gameItem.getKaice_zhuangtai();
        // Statuses "1", "2" and "3" get their own labels, and any other non-zero, non-blank value
        // gets the operating label.
        String kaice =
                kaiceZhuangtai.equals("0") || kaiceZhuangtai.equals("") ? "" : kaiceZhuangtai.equals("1") ? "删档测试|" : kaiceZhuangtai.equals("2") ? "留档测试|" : kaiceZhuangtai.equals("3") ? "公测|" : "运营|";
        String content = gameItem.getYouxileixing_name() + "|" + gameItem.getShowFileSize();
        SpannableStringBuilder spStr = new SpannableStringBuilder(biantai + kaice + content);
        ForegroundColorSpan span = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_52a7ff));
        // Only the prefix is coloured: flag "1", status "3", type "RPG" and size "1.2G" give
        // "BT|公测|RPG|1.2G", and its first six characters take the blue span.
        spStr.setSpan(span, 0, (biantai + kaice).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.dateText.setText(spStr);
        // Set on every bind, giving this adapter's info line its orange colour.
        holder.infoText.setTextColor(activity.getResources().getColor(R.color.color_fbb843));
        // The opening time is held as seconds in a string and scaled to milliseconds, e.g. "3600"
        // becomes 3600000; a non-numeric value makes parseLong throw.
        long kaifuTime = Long.parseLong(gameItem.getKaifu_time()) * 1000l;
        // Today's openings show only the time, tomorrow's get "明日" before the time, and later ones
        // show date then time, each followed by two spaces and the server name.
        if (DateUtils.isToday(new Date(kaifuTime))) {
            holder.infoText.setText(DateUtils.formatTime(kaifuTime) + "  " + gameItem.getKaifu_name());
        } else if (DateUtils.isTomorrow(kaifuTime)) {
            holder.infoText.setText("明日" + DateUtils.formatTime(kaifuTime) + "  " + gameItem.getKaifu_name());
        } else {
            holder.infoText.setText(DateUtils.formatDate(kaifuTime) + DateUtils.formatTime(kaifuTime) + "  " + gameItem.getKaifu_name());
        }
        // Section header: shown on the first row and where today's servers end
        if (position == 0) {
            if (DateUtils.isToday(new Date(kaifuTime))) {
                holder.tabLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText("今日开服");
            } else {
                holder.tabLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText("即将开服");
            }
        } else {
            long kaifuTime1 = Long.parseLong(games.get(position).getKaifu_time()) * 1000l;
            // The previous row's time is parsed as well, because the header depends on whether
            // that row opens today; the headers land right only when today's openings come first
            // in the list.
            long kaifuTime2 = Long.parseLong(games.get(position - 1).getKaifu_time()) * 1000l;
            if (DateUtils.isToday(new Date(kaifuTime1))) {
                holder.tabLayout.setVisibility(View.GONE);
            } else {
                if (!DateUtils.isToday(new Date(kaifuTime1)) && DateUtils.isToday(new Date(kaifuTime2))) {
                    holder.tabLayout.setVisibility(View.VISIBLE);
                    holder.nameText.setText("即将开服");
                } else {

                    // Hiding the header here resets a recycled row that was a section start.
                    holder.tabLayout.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Same child-view cache as the game list's holder; extending DownloadStateHolder lets it be
     * passed to bindView and to the download button.
     */
    public class ServerHolder extends DownloadStateHolder {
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
