/*
 * Shows one icon per game and turns a tap on an icon into a start or stop of that game's package.
 * onCreateViewHolder inflates one icon view, and onBindViewHolder passes each position to
 * bindGame, which loads the icon with Glide and attaches the click handler. A tap on a running
 * game first sends the saved user id to the server and then stops the app, while a tap on a
 * stopped game launches it.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.AppUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.IconTransformation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagerGameAdapter extends RecyclerView.Adapter<ManagerGameAdapter.GameViewHolder> {

    private Context context;
    /**
     * Stays null when the context-only constructor is used, and getItemCount then reports 0 until
     * setGames supplies a list.
     */
    private List<AppInfo> games;
    private Activity activity;

    private ViewClickListener itemClickListener;

    public interface ViewClickListener {
        void onViewClick(View view, int position);

        void onStringClick(String text, int position);
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGameViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        bindGame(holder, position);
    }

    public void setItemClickListener(ViewClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ManagerGameAdapter(Context context, List<AppInfo> games) {
        this.context = context;
        this.games = games;
    }

    public ManagerGameAdapter(Context context) {
        this.context = context;
    }

    public List<AppInfo> getGames() {
        return games;
    }

    /**
     * Only swaps the reference, so the RecyclerView shows the new list after one of the adapter's
     * notify methods is called.
     */
    public void setGames(List<AppInfo> games) {
        this.games = games;
    }

    /**
     * The activity doubles as the context used for Glide loading and inflation.
     */
    public ManagerGameAdapter(Activity activity, List<AppInfo> games) {
        this.activity = activity;
        this.games = games;
        this.context = activity;
    }

    @Override
    public int getItemCount() {
        return games == null ? 0 : games.size();
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public GameViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.manager_game_item_iv);
        }
    }

    public void bindGame(GameViewHolder holder, int position) {
       final AppInfo appInfo = games.get(position);
        // The default icon fills the view while loading and stays if the load fails.
        // thumbnail(0.5f) shows a half-size version first, and dontAnimate skips Glide's fade so
        // recycled icons swap in directly.
        Glide.with(context)
                .load(appInfo.getIcon())
                .thumbnail(0.5f)
                .placeholder(R.drawable.def_app_item_icon)
                .error(R.drawable.def_app_item_icon)
                .transform(new IconTransformation(context))
                .dontAnimate()
                .into(holder.icon);
        // The listener is replaced on every bind and captures this binding's appInfo, so a
        // recycled icon acts on the game it currently shows.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the running check, the stop or the launch is printed and
                // swallowed, so a failed tap doesn't crash the list.
                try {
                    // Items without a package name ignore the tap.
                    if (ValidationUtils.isNotEmptyValue(appInfo.getPackName())) {
                        if (AppUtil.isAppRunning(appInfo.getPackName(), context)) {
                            // The upload is started before stopApp is called.
                            uploadUserId();
                            AppUtil.stopApp(appInfo.getPackName());
                        } else {
                            PackageUtil.launchApp(appInfo.getPackName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
     }
    public GameViewHolder createGameViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent to get its layout params, but not attached, because the
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.manager_game_item_layout, parent, false);
        return new GameViewHolder(view);
    }
    /**
     * Sends the current user id to the server.
     */
    private void uploadUserId() {
        Map<String, Object> params = new HashMap<>();
        // The id is read from preferences under the key uid and sent as the userid parameter.
        params.put("userid", PrefsUtils.getString("uid"));
        HttpUtil.request(AppConstants.gameStartPath, params, new BaseCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The server's reply is only logged.
                LogUtil.info("===>", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

        });
    }
}
