/*
 * Shows one PostBean's hub image. The constructor finds only the image view, and bind loads
 * getHub_img into it through Glide with the xUtils application context, with no placeholder, error
 * image or transformation.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.PostBean;

/**
 * Hub 图片项 Holder
 */
public class HubHolder {

    private TextView titleView;
    private TextView descView;
    private ImageView hubImageView;

    public HubHolder(Context context, View view) {


        hubImageView = (ImageView) view.findViewById(R.id.inter_hub_img);

    }

    public void bind(PostBean post, int position) {
        bindData(post, position);

    }

    private void bindData(PostBean post, int position) {
        Glide.with(org.xutils.x.app()).load(post.getHub_img()).into(hubImageView);
    }

}
