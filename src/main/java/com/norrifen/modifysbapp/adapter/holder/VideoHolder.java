/*
 * Binds a video card from an AppInfo3 to a large thumbnail, a title, a description, a small icon
 * and a box download button. bind stores the video and activity and fills the views. It then
 * converts the video with ListViewUtil.toAppInfo, both for the inherited BoxDownHolder bind and
 * for the button's click. A tap on the thumbnail opens the converted app as well.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.box.BoxDownButton;
import com.norrifen.download.box.BoxDownHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ShortcutImageUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

public class VideoHolder extends BoxDownHolder {


    private ImageView bigIconIv;
    private TextView titleTv;
    private TextView descTv;
    private ImageView iconIv;
    private BoxDownButton downButton;

    private AppInfo3 video;

    private Activity activity;


    public VideoHolder(Activity activity, View convertView) {

        this.activity = activity;
        bigIconIv = ViewUtil.findChildView(convertView, R.id.video_item_type2_big_iv);


        titleTv = ViewUtil.findChildView(convertView, R.id.video_item_type2_title_tv);
        descTv = ViewUtil.findChildView(convertView, R.id.video_item_type2_des_tv);

        iconIv = ViewUtil.findChildView(convertView, R.id.video_item_type2_icon_iv);
        downButton = ViewUtil.findChildView(convertView, R.id.video_item_type2_down_btn);

    }

    public void bind(AppInfo3 video, Activity activity) {
        this.video = video;
        this.activity = activity;
        fillData(video);
        bind(activity, ListViewUtil.toAppInfo(video), downButton);

        downButton.setOnClick(ListViewUtil.toAppInfo(video), this, activity);

    }

    private void fillData(AppInfo3 video) {
        ShortcutImageUtils.bindImageWithOptions(bigIconIv, video.getThumb(), 4);
        // An empty title clears the text, so a recycled view does not keep the previous video's
        // title; the description below works the same way.
        if (ValidationUtils.isNotEmptyValue(video.getTitle())) {
            titleTv.setText(video.getTitle());
        } else {
            titleTv.setText("");
        }

        if (ValidationUtils.isNotEmptyValue(video.getThird_title())) {
            descTv.setText(video.getThird_title());
        } else {
            descTv.setText("");
        }

        Glide.with(activity).load(video.getIcon())
                .bitmapTransform(new RoundedCornersTransformation(activity))
                .into(iconIv);


        bigIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the video field when the tap happens, so it opens whichever video was
                // bound most recently, not the one bound when the listener was set.
                AppNavigator.handleAppClick(ListViewUtil.toAppInfo(VideoHolder.this.video), activity);


            }
        });

    }


}
