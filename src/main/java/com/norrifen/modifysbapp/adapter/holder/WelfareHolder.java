/*
 * Shows one welfare item's picture, name, amount and remaining count in a list row. The
 * constructor finds the four views. bind keeps the item and fills them, loading the picture
 * through Glide with the application from x.app() as context.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.WelfareItem;
import com.norrifen.modifysbapp.util.ViewUtil;

import org.xutils.x;

public class WelfareHolder  {



    private TextView nameTv;
    private TextView amountTv;
    private TextView surplusTv;
    private ImageView iconIv;
    WelfareItem welfare;

    public void bind(WelfareItem welfare,int position) {
        this.welfare=welfare;
        fillData(welfare, position);

    }

    public WelfareHolder(View convertView) {

            nameTv = ViewUtil.findChildView(convertView, R.id.welfare_name_tv);
            amountTv = ViewUtil.findChildView(convertView, R.id.welfare_amount_tv);
            surplusTv = ViewUtil.findChildView(convertView, R.id.welfare_surplus_tv);
            iconIv = ViewUtil.findChildView(convertView, R.id.welfare_icon_iv);
    }

    private void fillData(WelfareItem welfare, int position) {

        // The request is tied to the application rather than to a screen. The bitmap is
        // center-cropped, with the gray drawable as both placeholder and error image.
        Glide.with(x.app()).load(welfare.getGoods_pic()).asBitmap().centerCrop().placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg).into(iconIv);
        ViewUtil.setTextIfChanged(nameTv,welfare.getGoods_name());
        ViewUtil.setTextIfChanged(amountTv,welfare.getAmount());
        // The remaining count is put between fixed prefix and suffix text: a remain of 5 shows 5
        // between them, and a null remain shows "null".
        ViewUtil.setTextIfChanged(surplusTv,"剩余"+welfare.getRemain()+"个");

    }

}
