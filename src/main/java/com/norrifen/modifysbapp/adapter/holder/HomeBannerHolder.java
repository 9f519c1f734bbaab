package com.norrifen.modifysbapp.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

/**
 * 首页横幅项 Holder: the item's picture (thumb) under its title.
 */
public class HomeBannerHolder {

    private Context context;
    private ImageView bannerIv;
    private TextView titleTv;

    public HomeBannerHolder(Context context, View view) {
        this.context = context;
        bannerIv = (ImageView) ViewUtil.findChildView(view, R.id.home_banner_image);
        titleTv = (TextView) ViewUtil.findChildView(view, R.id.home_banner_title);
    }

    public void bind(AppInfo info) {
        ViewUtil.setTextIfChanged(titleTv, info.getApp_main_item_title());
        Glide.with(context)
                .load(info.getThumb())
                .placeholder(R.drawable.gray_bg)
                .error(R.drawable.gray_bg)
                .bitmapTransform(new RoundedCornersTransformation(context))
                .crossFade()
                .into(bannerIv);
    }
}
