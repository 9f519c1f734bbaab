/*
 * Lists games with icon, title, brief text, a gift marker and a status line made of test stage and
 * genre, with each row's download button always wired. setGameList supplies the list and addGames
 * appends to it. The row holder extends DownloadStateHolder, and getView passes the row's views to
 * bindView and then calls DownButton.setOnClick with the game and holder. No time or size is
 * shown.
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

/**
 * 测试表适配器
 */
public class SimpleGameAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<AppInfo> gameList;

    /**
     * gameList stays null until setGameList is called, and until then getCount reports 0.
     */
    public SimpleGameAdapter(Activity activity) {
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SimpleGameHolder holder;
        // getView is only called for positions below getCount, so the list is set when this runs.
        final AppInfo game = gameList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_first, null, false);
            holder = new SimpleGameHolder();
            holder.tabLayout= ViewUtil.findChildView(convertView, R.id.lineTab);
            holder.nameText=ViewUtil.findChildView(convertView, R.id.txtName);
            holder.iconImage =  convertView.findViewById(R.id.imgGame);
            holder.gameNameText =  convertView.findViewById(R.id.txtGameName);
            holder.infoText =  convertView.findViewById(R.id.txtInfo);
            holder.dateLayout=ViewUtil.findChildView(convertView, R.id.lineDate);
            holder.statusText=ViewUtil.findChildView(convertView, R.id.txtGameDate);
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
            holder = (SimpleGameHolder) convertView.getTag();
        }
        // Each bind starts the date row, download row and progress bar as GONE so a recycled row
        // does not keep the previous game's state; only bindView may change them afterwards.
        holder.dateLayout.setVisibility(View.GONE);
        holder.downLayout.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        Glide.with(activity).load(game.getIcon())
                .bitmapTransform(new RoundedCornersTransformation(activity, 1))
                .into(holder.iconImage);
        // bindView receives the views to update before setOnClick attaches the click handling with
        // the same holder.
        holder.bindView(activity,game,holder.downButton,holder.progressBar,holder.rightAppsText,holder.leftAppsText,holder.dateLayout,holder.downLayout);
        holder.downButton.setOnClick(game,holder,activity);
        holder.gameNameText.setText(game.getTitle());
        holder.infoText.setText(game.getBriefContent());
        // "1".equals is null-safe, so a null or any other flag hides the gift icon.
        if ("1".equals(game.getGift())){
            holder.giftIcon.setVisibility(View.VISIBLE);
        }else {
            holder.giftIcon.setVisibility(View.GONE);
        }
        // Maps the stage code: "0" gives no label, "1", "2" and "3" give labels ending in "|", any
        // other value, including an empty string, gives "运营|"; a null code throws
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
        // Stage "3" with genre g shows "公测|g", and stage "0" shows just g.
        holder.statusText.setText(zhuangtai+game.getYouxileixing_name());;
        return convertView;
    }

    /**
     * Extends DownloadStateHolder so it can be passed to bindView and setOnClick; its view fields
     * are filled once per inflated row.
     */
    public class SimpleGameHolder extends DownloadStateHolder{
        LinearLayout tabLayout;
        TextView nameText;
        ImageView iconImage;
        TextView gameNameText;
        LinearLayout dateLayout;
        TextView statusText;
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
