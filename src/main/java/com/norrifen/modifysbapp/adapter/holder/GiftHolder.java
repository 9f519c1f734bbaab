/*
 * Fills one gift-list row: the constructor caches the name, icon, amount, remain and status views,
 * and bind stores the item, context and position before bindGift writes them. The status label and
 * its background are chosen from the remain count and the get flag, and the icon is loaded with
 * Glide or hidden when there is no picture. Any exception during binding is printed and the rest
 * of that row's update is skipped.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.GiftItem;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

/**
 * 礼包列表适配器的holder
 */

public class GiftHolder {
    GiftItem data;
    Context context;
    Dialog dialog;
    boolean flag;

    private TextView nameText;
    private ImageView iconView;
    private TextView percentText;
    private TextView numText;
    private TextView statusText;
    private View rootView;
    private TextView hintText;

    public void bind(GiftItem giftItem, Context context, int position) {
        // Context must be set here before bindGift, because the constructor does not keep its
        // context argument and the status backgrounds and Glide need it.
        this.data = giftItem;
        this.context = context;
        this.position = position;
        bindGift(this.data);
    }

    int position;

    public GiftHolder(View homeview, Context context) {
        nameText = ViewUtil.findChildView(homeview, R.id.libao_name);
        iconView = ViewUtil.findChildView(homeview, R.id.game_icon);
        percentText = ViewUtil.findChildView(homeview, R.id.tv_persent);
        numText = ViewUtil.findChildView(homeview, R.id.tv_num);
        statusText = ViewUtil.findChildView(homeview, R.id.tv_ling);
    }

    private void bindGift(GiftItem giftItem) {
        try {
            // A non-empty remain that parses to non-zero gives "领取" on the normal background when
            // get is "1" and "已领取" on the gray one otherwise; zero gives "暂无" on gray. An empty
            // remain leaves the status view as it was. A remain that is not an integer throws
            // NumberFormatException, caught below, so name, amount, count and icon are not updated
            // for that row.
            if (ValidationUtils.isNotEmpty(giftItem.getRemain())) {
                if (Integer.valueOf(giftItem.getRemain()) != 0) {
                    if ("1".equals(giftItem.getGet())) {
                        //礼包可以领取
                        ViewUtil.setTextIfChanged(statusText, "领取");
                        ListViewUtil.setBackgroundRes(context, statusText, R.drawable.content_detail_getgift_bg);
                    } else {
                        //礼包不能领取
                        ViewUtil.setTextIfChanged(statusText, "已领取");
                        ListViewUtil.setBackgroundRes(context, statusText, R.drawable.content_detail_getgift_bg_gray);
                    }
                } else {
                    ViewUtil.setTextIfChanged(statusText, "暂无");
                    statusText.setBackgroundColor(context.getResources().getColor(R.color.gray));
                }
            }

            ViewUtil.setTextIfChanged(nameText, giftItem.getHaoname());
            ViewUtil.setTextIfChanged(percentText, giftItem.getAmount());
            ViewUtil.setTextIfChanged(numText, giftItem.getRemain());
            // With no picture the icon is hidden. The other branch shows it and loads into it.
            if (ValidationUtils.isEmptyValue(giftItem.getHao_pic())) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(giftItem.getHao_pic()).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg)
                        .crossFade()
                        .into(iconView);


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
