/*
 * Shows each game in a list as a single rounded icon, and a tap on the icon hands that game to
 * AppNavigator.handleAppClick. The list comes from the constructor or setGames, and a null list
 * gives zero rows.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.util.List;

/**
 * 厂商游戏适配器
 *
 */

public class CompanyGamesAdapter extends RecyclerView.Adapter<CompanyGamesAdapter.GameViewHolder> {

    private List<AppInfo> games;

    private Context context;

    public CompanyGamesAdapter(List<AppInfo> games, Context context) {
        this.games = games;
        this.context = context;
    }

    public CompanyGamesAdapter(Context context) {
        this.context = context;
    }

    public List<AppInfo> getGames() {
        return games;
    }

    /**
     * Stores the new list without notifying the RecyclerView, so the caller triggers any redraw.
     */
    public void setGames(List<AppInfo> games) {
        this.games = games;
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.company_item_games, parent, false);
        return new GameViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {

        final AppInfo appInfo = games.get(position);
        // A half-size thumbnail loads first. The default icon fills the view while loading and on
        // failure, and dontAnimate shows the result without a fade.
        Glide.with(context).load(appInfo.getIcon()).thumbnail(0.5f).placeholder(R.drawable.def_app_item_icon).error(R.drawable.def_app_item_icon)
                .transform(new RoundedCornersTransformation(context)).dontAnimate().into(holder.gameIcon);
        // appInfo is captured on each bind, so a recycled icon opens the item it currently shows.
        holder.gameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.handleAppClick(appInfo, context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.games == null ? 0 : games.size();
    }

    class GameViewHolder extends RecyclerView.ViewHolder {

        ImageView gameIcon;

        public GameViewHolder(View itemView) {
            super(itemView);
            gameIcon = (ImageView) itemView.findViewById(R.id.company_game_iv);
        }
    }
}
