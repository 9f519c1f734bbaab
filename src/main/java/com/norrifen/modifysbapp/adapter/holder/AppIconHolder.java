/*
 * Binds one app tile (icon, title and badge) from an AppInfo and sets what a tap on the icon does.
 * The view-type string decides the layout. The constructor looks up the three views once from the
 * item view. bind hands everything to bindItem, which branches on viewType "1", "2" or anything
 * else. Each app branch either shows the app's local drawable and launches the installed app on
 * tap, or loads the remote icon through Glide with rounded corners, shows the badge, and on tap
 * queues a download and opens the download manager screen.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.DownloadManager;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.AppDownManagerActivity;
import com.norrifen.modifysbapp.activity.MainActivity;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

public class AppIconHolder {

    private TextView titleTv;
    private ImageView iconIv;
    private ImageView badgeIv;

    /**
     * Set once in the constructor and used for Glide requests, the package manager lookup and
     * every activity start in the click listeners.
     */
    Context context;




    public AppIconHolder(Context context, View convertView) {
        this.context = context;

            iconIv = ViewUtil.findChildView(convertView, R.id.app_icon);
            titleTv = ViewUtil.findChildView(convertView, R.id.app_title);
            badgeIv = ViewUtil.findChildView(convertView, R.id.public_img_itemD);
    }


    /**
     * position is the item's index and itemcount the adapter size; only view types "1" and "2"
     * look at them.
     */
    public void bind(AppInfo app, int position, int itemcount,String viewtype) {

        bindItem(app,position,itemcount,viewtype);

    }



    /**
     * Branches on viewType. The suppression covers the setBackground(Drawable) call in the last
     * branch, which needs API level 16.
     */
    @SuppressLint("NewApi")
    private void bindItem(final AppInfo app, int position, int itemcount,String viewType) {

        // viewType must be non-null, since equals is called on it. Type "1" fills only positions 0
        // to 3; for later positions nothing is set, so the views keep what they last showed.
        if (viewType.equals("1")){
            if (position<=3){
                titleTv.setText(app.getTitle());
                Glide.with(context).load(app.getIcon())
                        .placeholder(R.drawable.gray_bg)
                        .error(R.drawable.gray_bg)
                        .bitmapTransform(new RoundedCornersTransformation(context))
                        .crossFade()
                        .into(iconIv);
                badgeIv.setVisibility(View.VISIBLE);
                iconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The download is queued first, then the download manager screen is opened
                        // with the same context.
                        DownloadManager.getInstance().addDownload(app, null);
                        AppNavigator.startActivity(context, AppDownManagerActivity.class);

                    }
                });
            }
        }else if (viewType.equals("2")){
            // In type "2" the last slot is a fixed entry leading to MainActivity, not an app; for
            // 5 items that is position 4, and its AppInfo is ignored.
            if (position==itemcount-1){
                // Clearing the pending Glide load and the drawable keeps an earlier app's icon
                // from landing on top of the fixed background resource.
                Glide.clear(iconIv);
                iconIv.setImageDrawable(null);
                iconIv.setBackgroundResource(R.drawable.ad_app_item_icon);
                titleTv.setText("装一个");
                badgeIv.setVisibility(View.INVISIBLE);
                iconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator.startActivity(context, MainActivity.class);

                    }
                });
            }else{
                // A non-null local icon stands for an app found on the device: its drawable is
                // shown without the badge, and a tap queues the download and then tries to launch
                // it.
                if (app.getAppIcon()!=null){
                    titleTv.setText(app.getTitle());
                    iconIv.setImageDrawable(app.getAppIcon());
                    badgeIv.setVisibility(View.INVISIBLE);
                    iconIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            DownloadManager.getInstance().addDownload(app, null);

                            // getLaunchIntentForPackage returns null when the package has no
                            // launcher entry or is not installed; in that case the tap only queues
                            // the download.
                            Intent mIntent =context.getPackageManager().getLaunchIntentForPackage(app.getPackName());

                            if (mIntent != null) {
                                context.startActivity(mIntent);
                            }
                        }
                    });
                }else{
                    titleTv.setText(app.getTitle());
                    Glide.with(context).load(app.getIcon())
                            .placeholder(R.drawable.gray_bg)
                            .error(R.drawable.gray_bg)
                            .bitmapTransform(new RoundedCornersTransformation(context))
                            .crossFade()
                            .into(iconIv);
                    badgeIv.setVisibility(View.VISIBLE);
                    iconIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadManager.getInstance().addDownload(app, null);
                            AppNavigator.startActivity(context, AppDownManagerActivity.class);

                        }
                    });
                }
            }

            }else{
            // Any other view type applies the type "2" app logic to every position, with no
            // trailing fixed entry; here the local icon is set as the view background rather than
            // as its image.
            if (app.getAppIcon()!=null){
                titleTv.setText(app.getTitle());
                iconIv.setBackground(app.getAppIcon());
                badgeIv.setVisibility(View.INVISIBLE);
                iconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DownloadManager.getInstance().addDownload(app, null);

                        Intent mIntent =context.getPackageManager().getLaunchIntentForPackage(app.getPackName());

                        if (mIntent != null) {
                            context.startActivity(mIntent);
                        }
                    }
                });
            }else{
                titleTv.setText(app.getTitle());
                Glide.with(context).load(app.getIcon())
                        .placeholder(R.drawable.gray_bg)
                        .error(R.drawable.gray_bg)
                        .bitmapTransform(new RoundedCornersTransformation(context))
                        .crossFade()
                        .into(iconIv);
                badgeIv.setVisibility(View.VISIBLE);
                iconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadManager.getInstance().addDownload(app, null);
                        AppNavigator.startActivity(context, AppDownManagerActivity.class);

                    }
                });
            }

        }

    }


}
