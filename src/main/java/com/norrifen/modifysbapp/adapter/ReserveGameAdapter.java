/*
 * Lists games for a reserve-or-download screen. Each row shows icon, title, a gift marker, a line
 * with launch time, test stage, genre and size where the time is colored, and either a reserve
 * label or a download button depending on whether the game has a download URL. setGameList
 * supplies the list and addGames appends to it. Download state is wired by the row holder, which
 * extends DownloadStateHolder: getView passes the row's views to bindView and then calls
 * DownButton.setOnClick with the game and holder.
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
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.io.Serializable;
import java.util.List;

/**
 * 测试表适配器
 */
public class ReserveGameAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<AppInfo> gameList;

    /**
     * gameList stays null until setGameList is called, and until then getCount reports 0.
     */
    public ReserveGameAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    public void setGameList(List<AppInfo> gameList) {
        this.gameList = gameList;
        notifyDataSetChanged();
    }
    /**
     * Appends into the list passed to setGameList, which changes the caller's list; calling this
     * before setGameList throws NullPointerException.
     */
    public void addGames(List<AppInfo> gameList){
        this.gameList.addAll(gameList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gameList != null ? gameList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Without a list the boxed Integer 0 comes back rather than an AppInfo, so a caller that
        // casts the result must expect that.
        return gameList != null ? (Serializable) gameList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ReserveGameHolder holder;
        // Read before the view is reused; getView is only called for positions below getCount, so
        // the list is set here.
        final AppInfo game = gameList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_first, null, false);
            holder = new ReserveGameHolder();
            holder.tabLayout= ViewUtil.findChildView(convertView, R.id.lineTab);
            holder.nameText=ViewUtil.findChildView(convertView, R.id.txtName);
            holder.iconImage =  convertView.findViewById(R.id.imgGame);
            holder.gameNameText =  convertView.findViewById(R.id.txtGameName);
            holder.infoText =  convertView.findViewById(R.id.txtInfo);
            holder.dateLayout=ViewUtil.findChildView(convertView, R.id.lineDate);
            holder.dateText=ViewUtil.findChildView(convertView, R.id.txtGameDate);
            holder.typeText=ViewUtil.findChildView(convertView, R.id.txtGameType);
            holder.sizeTextAlt=ViewUtil.findChildView(convertView, R.id.txtSize);
            holder.downLayout=ViewUtil.findChildView(convertView, R.id.lineDown);
            holder.leftAppsText=ViewUtil.findChildView(convertView, R.id.homeAppss);
            holder.rightAppsText=ViewUtil.findChildView(convertView, R.id.homeAppsss);
            holder.progressBar=ViewUtil.findChildView(convertView, R.id.horProgress);
            holder.downButton=ViewUtil.findChildView(convertView, R.id.btnDown);
            holder.reserveText=ViewUtil.findChildView(convertView, R.id.txtReserve);
            holder.giftIcon=ViewUtil.findChildView(convertView, R.id.imgGift);
            convertView.setTag(holder);
        } else {
            holder = (ReserveGameHolder) convertView.getTag();
        }
        // Resets the date row, download row and progress bar to GONE on each bind so a recycled
        // row starts hidden; any later change comes from bindView.
        holder.dateLayout.setVisibility(View.GONE);
        holder.downLayout.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        // With no download URL the reserve label replaces the download button; otherwise the
        // button shows and the label hides.
        if (ValidationUtils.isEmptyValue(game.getDownUrl())){
            holder.reserveText.setVisibility(View.VISIBLE);
            holder.downButton.setVisibility(View.GONE);
        }else {

            holder.reserveText.setVisibility(View.GONE);
            holder.downButton.setVisibility(View.VISIBLE);
        }
        Glide.with(activity).load(game.getIcon())
                .bitmapTransform(new RoundedCornersTransformation(activity, 1))
                .into(holder.iconImage);
        // bindView gets the button, progress bar, two text views and two layouts to update for
        // this game, and setOnClick then gets the same holder.
        holder.bindView(activity,game,holder.downButton,holder.progressBar,holder.rightAppsText,holder.leftAppsText,holder.dateLayout,holder.downLayout);
        holder.downButton.setOnClick(game,holder,activity);
        holder.gameNameText.setText(game.getTitle());
        // "1".equals is null-safe, so a null or any other flag hides the gift icon.
        if ("1".equals(game.getGift())){
            holder.giftIcon.setVisibility(View.VISIBLE);
        }else {
            holder.giftIcon.setVisibility(View.GONE);
        }
        // Maps the stage code: "0" gives no label, "1", "2" and "3" give labels ending in "|",
        // anything else, including an empty string, gives "运营|"; a null code throws
        // NullPointerException.
        String zhuangtai="";
        if (game.getKaice_zhuangtai().equals("0")){
            zhuangtai="";
        }else if (game.getKaice_zhuangtai().equals("1")){
            zhuangtai="删档测试|";
        }else if (game.getKaice_zhuangtai().equals("2")){
            zhuangtai="留档测试|";
        }else if(game.getKaice_zhuangtai().equals("3")){
            zhuangtai="公测|";
        }else{
            zhuangtai="运营|";
        }
        String size="";
        // A size gets a leading "|" only when non-empty, so an empty size adds nothing.
        if(game.getShowFileSize().length()>0){
             size="|"+game.getShowFileSize();

        }else{
             size="";
        }
        // With time t, stage "1", genre g and size s the line is t|删档测试|g|s; with stage "0" and no
        // size it is t|g.
        String content = game.getKaice_time() +"|"+zhuangtai + game.getYouxileixing_name()+size;
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_52a7ff));
        // Only the first kaice_time-length characters are colored, e.g. a 5-character time colors
        // indices 0 to 4 and leaves the separators and the rest unstyled.
        builder.setSpan(redSpan, 0,game.getKaice_time().length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.dateText.setText(builder);
        holder.infoText.setText(game.getBriefContent());

        return convertView;
    }

    /**
     * Extends DownloadStateHolder so it can be passed to bindView and setOnClick; its view fields
     * are filled once per inflated row.
     */
    public class ReserveGameHolder extends DownloadStateHolder{
        LinearLayout tabLayout;
        TextView nameText;
        ImageView iconImage;
        TextView gameNameText;
        LinearLayout dateLayout;
        TextView dateText;
        TextView typeText;
        TextView sizeTextAlt;
        LinearLayout downLayout;
        TextView leftAppsText;
        TextView rightAppsText;
        ProgressBar progressBar;
        TextView infoText;
        DownButton downButton;
        TextView reserveText;
        ImageView giftIcon;
    }
}
