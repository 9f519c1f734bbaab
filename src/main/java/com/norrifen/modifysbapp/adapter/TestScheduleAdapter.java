/*
 * Shows a test schedule in list order. Each row has icon, title, gift marker, a line of formatted
 * start date, stage, genre and size where the date and stage part is colored, and a download
 * button wired through a holder that extends DownloadStateHolder. kaice_time is read as seconds
 * since the epoch and multiplied by 1000 for a millisecond Date. A section header (tabLayout with
 * nameText) reading today, upcoming or past is shown or hidden by comparing each row's start time
 * with the current time and with the previous row's, so headers follow the order the caller gives
 * the list.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 测试表适配器
 */
public class TestScheduleAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<AppInfo> gameList;

    /**
     * gameList stays null until setGameList, and until then getCount reports 0; the inflater kept
     * is the one from LayoutInflater.from.
     */
    public TestScheduleAdapter(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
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
        TestScheduleHolder holder;
        final AppInfo game = gameList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_first, null, false);
            holder = new TestScheduleHolder();
            holder.tabLayout= ViewUtil.findChildView(convertView, R.id.lineTab);
            holder.nameText=ViewUtil.findChildView(convertView, R.id.txtName);
            holder.iconImage =  convertView.findViewById(R.id.imgGame);
            holder.gameNameText =  convertView.findViewById(R.id.txtGameName);
            holder.infoText =  convertView.findViewById(R.id.txtInfo);
            holder.dateLayout=ViewUtil.findChildView(convertView, R.id.lineDate);
            holder.dateText=ViewUtil.findChildView(convertView, R.id.txtGameDate);
            holder.typeText=ViewUtil.findChildView(convertView, R.id.txtGameType);
            holder.sizeText=ViewUtil.findChildView(convertView, R.id.txtSize);
            holder.downLayout=ViewUtil.findChildView(convertView, R.id.lineDown);
            holder.leftAppsText=ViewUtil.findChildView(convertView, R.id.homeAppss);
            holder.rightAppsText=ViewUtil.findChildView(convertView, R.id.homeAppsss);
            holder.progressBar=ViewUtil.findChildView(convertView, R.id.horProgress);
            holder.downButton=ViewUtil.findChildView(convertView, R.id.btnDown);
            holder.giftIcon=ViewUtil.findChildView(convertView, R.id.imgGift);
            convertView.setTag(holder);
        } else {
            holder = (TestScheduleHolder) convertView.getTag();
        }
        // Unlike the other game adapters, the date row, download row and progress bar are not
        // reset here, so their visibility comes from the layout, bindView or the row's previous
        // use.
        Glide.with(activity).load(game.getIcon())
                .bitmapTransform(new RoundedCornersTransformation(activity, 1))
                .into(holder.iconImage);
        holder.bindView(activity,game,holder.downButton,holder.progressBar,holder.rightAppsText,holder.leftAppsText,holder.dateLayout,holder.downLayout);
        holder.downButton.setOnClick(game,holder,activity);
        holder.gameNameText.setText(game.getTitle());
        if ("1".equals(game.getGift())){
            holder.giftIcon.setVisibility(View.VISIBLE);
        }else {
            holder.giftIcon.setVisibility(View.GONE);
        }
        String zhuangtai="";
        // Here an empty stage also gives no label; a null stage still throws NullPointerException.
        if (game.getKaice_zhuangtai().equals("0")||game.getKaice_zhuangtai().equals("")){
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
        // A null or non-numeric kaice_time makes Long.parseLong throw NumberFormatException, which
        // leaves getView.
        String date= DateUtils.formatDate(Long.parseLong(game.getKaice_time())*1000L);
        // content always ends in "|", either right after the date or after the stage label.
        String content = date+"|" + zhuangtai;
        String content2= game.getYouxileixing_name()+"|"+game.getShowFileSize();
        SpannableStringBuilder builder = new SpannableStringBuilder(content+content2);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_52a7ff));
        // The span stops one short of content's end to leave the trailing "|" uncolored, e.g. a
        // 10-character date with stage "1" gives a 16-character content colored over indices 0 to
        // 14.
        builder.setSpan(redSpan, 0,content.length()-1,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.dateText.setText(builder);
        holder.infoText.setText(game.getBriefContent());
        Date gameStartTime = new Date(Long.parseLong(gameList.get(position).getKaice_time())*1000L);
        // The current time is taken once so every comparison in this bind uses the same instant.
        Date nowTime = Calendar.getInstance().getTime();
        // The first row compares only with now, checking today before past and upcoming, so a
        // start earlier today is grouped as today.
        if (position ==0){
            if (DateUtils.isToday(new Date(Long.parseLong(game.getKaice_time())*1000L))){
                holder.tabLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText("今日开测");

            }else if (DateUtils.isBefore(gameStartTime,nowTime)){
                holder.tabLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText("历史开测");

            }else if (DateUtils.isAfter(gameStartTime,nowTime)){
                holder.tabLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText("即将开测");

            }
        }else {
            // From here each branch compares this row with the previous one and the first match
            // wins; a header is shown only where the group changes.
            Date gameStartTime2 = new Date(Long.parseLong(gameList.get(position-1).getKaice_time())*1000L);
            //今天开测，上一项尚未开测
            if (DateUtils.isToday(new Date(Long.parseLong(game.getKaice_time())*1000L))&&DateUtils.isAfter(gameStartTime2,nowTime)){
                holder.tabLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText("今日开测");
            }
            //与上一项同为今天，不显示
            else if (DateUtils.isToday(new Date(Long.parseLong(game.getKaice_time())*1000L))&&DateUtils.isToday(new Date(Long.parseLong(gameList.get(position-1).getKaice_time())*1000L)) ){
                holder.tabLayout.setVisibility(View.GONE);
            }
            //上一项为今天，本项在其之后
            else if (DateUtils.isToday(new Date(Long.parseLong(gameList.get(position-1).getKaice_time())*1000L))&&DateUtils.isAfter(new Date(Long.parseLong(game.getKaice_time())*1000L), new Date(Long.parseLong(gameList.get(position-1).getKaice_time())*1000L))){
                holder.tabLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText("即将开测");
            }
            //两个都是即将开测，不显示
            else if (DateUtils.isAfter(new Date(Long.parseLong(gameList.get(position-1).getKaice_time())*1000L),nowTime)&&DateUtils.isAfter(new Date(Long.parseLong(game.getKaice_time())*1000L),nowTime)){
                holder.tabLayout.setVisibility(View.GONE);
            }

            else  if (DateUtils.isToday(gameStartTime2)||((DateUtils.isAfter(new Date(Long.parseLong(gameList.get(position-1).getKaice_time())*1000L),nowTime))&&(DateUtils.isBefore(new Date(Long.parseLong(game.getKaice_time())*1000L),nowTime)))){
                holder.tabLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText("历史开测");
            }
            //两个都是已经开测的历史时间
            else   if (DateUtils.isBefore(new Date(Long.parseLong(gameList.get(position-1).getKaice_time())*1000L),nowTime)&&DateUtils.isBefore(new Date(Long.parseLong(game.getKaice_time())*1000L),nowTime)){
                holder.tabLayout.setVisibility(View.GONE);
            }
            else {
                // Any combination not matched above hides the header.
                holder.tabLayout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }


    /**
     * Extends DownloadStateHolder so it can be passed to bindView and setOnClick; tabLayout and
     * nameText carry the section header.
     */
    public class TestScheduleHolder extends DownloadStateHolder{
        LinearLayout tabLayout;
        TextView nameText;
        ImageView iconImage;
        TextView gameNameText;
        LinearLayout dateLayout;
        TextView dateText;
        TextView typeText;
        TextView sizeText;
        LinearLayout downLayout;
        TextView leftAppsText;
        TextView rightAppsText;
        ProgressBar progressBar;
        TextView infoText;
        DownButton downButton;
        ImageView giftIcon;
    }
}
