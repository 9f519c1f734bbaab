/*
 * Binds one prize app cell from an AppInfo: size, rounded icon and name, plus a
 * PrizeDownButtonGrid whose download state is handled by the inherited PrizeDownHolder. The
 * activity arrives once through the constructor and is reused, so bind needs only the item and
 * position. bind fills the content and wires the button click, then applies download state through
 * the inherited bind.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.download.horizontalgriddown.PrizeDownButtonGrid;
import com.norrifen.download.horizontalgriddown.PrizeDownHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

/*
 * 礼品应用项 Holder类
 */
public class PrizeHolder extends PrizeDownHolder {
    private Context context;
    private ImageView iconIv;
    private TextView nameTv;
    private TextView sizeTv;
    private PrizeDownButtonGrid downButton;
    private AppInfo appInfo;
    private Activity activity;


    /**
     * Context and activity are kept for the Glide load and the download button, which both run
     * later during bind.
     */
    public PrizeHolder(Context context, View itemview, Activity activity) {
        this.context = context;
        this.activity = activity;
        iconIv = (ImageView) ViewUtil.findChildView(itemview, R.id.prize_app_item_icon_iv);
        nameTv = (TextView) ViewUtil.findChildView(itemview, R.id.prize_app_item_name_tv);
        sizeTv = (TextView) ViewUtil.findChildView(itemview, R.id.prize_app_item_size_tv);
        downButton = (PrizeDownButtonGrid) ViewUtil.findChildView(itemview, R.id.prize_app_item_downbtn);
    }

    public void bind(AppInfo appInfo, int position) {
        this.appInfo = appInfo;
        // The button click is set inside bindContent, so the button already carries this item,
        // holder and activity when the inherited bind applies download state on the next line.
        bindContent(appInfo, position);
        bind(activity, appInfo, downButton);
    }

    //绑定信息
    private void bindContent(AppInfo appInfo, int position) {
        //应用大小
        ViewUtil.setTextIfChanged(sizeTv, appInfo.getShowFileSize());
        //应用图标
        Glide.with(context)
                .load(appInfo.getIcon()) //加载图片
                .placeholder(R.drawable.gray_bg) //占位符
                .error(R.drawable.gray_bg)
                .bitmapTransform(new RoundedCornersTransformation(context)) //设置圆角
                .crossFade()
                .into(iconIv);
        //应用名称
        nameTv.setText(appInfo.getTitle());
        //点击下载按钮操作
        downButton.setOnClick(appInfo, this, activity);
    }
}
