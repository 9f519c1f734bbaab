/*
 * Fills one row of an activity list: the constructor caches title, state, time, content and icon
 * views and remembers the state view's original text colors, and bind stores the item, context and
 * position before bindData writes them. The state reads "进行中" in the layout's own colors when the
 * end flag is "0" and "已结束" in gray otherwise. A static helper turns a millisecond timestamp
 * string into a year-month-day date.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.ActivityItem;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.RoundedCornersTransformation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HotActivityHolder {
    ActivityItem data;
    Context context;
    int position;
    boolean flag;

    public void bind(ActivityItem activityItem, Context context, int position) {
        this.data = activityItem;
        this.context = context;
        this.position = position;
        bindData(this.data);
    }

    private TextView titleText;
    private TextView stateText;
    private TextView timeText;
    private TextView contentText;
    private ImageView iconView;
    private ColorStateList stateTextColors;


    public HotActivityHolder(View homeview, Context context) {
        if (homeview != null) {
            titleText = ViewUtil.findChildView(homeview, R.id.hot_title);
            stateText = ViewUtil.findChildView(homeview, R.id.hot_state);
            timeText = ViewUtil.findChildView(homeview, R.id.hot_starttime);
            contentText = ViewUtil.findChildView(homeview, R.id.hot_content);
            iconView = ViewUtil.findChildView(homeview, R.id.hot_icon);
            // Saved once per holder, so ongoing items can restore the layout's color after the row
            // was grayed for an ended item.
            stateTextColors = stateText.getTextColors();

        }
    }


    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String date) {
        Date d = new Date(Long.valueOf(date));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(d);
    }

    private void bindData(ActivityItem activityItem) {
        ViewUtil.setTextIfChanged(titleText, activityItem.getTitle());
        // Start and end are joined with "到" exactly as received, without date formatting.
        ViewUtil.setTextIfChanged(timeText, activityItem.getStarttime() + "到" + activityItem.getEndtime());
        // An empty award leaves the content view showing whatever it held before.
        if (!ValidationUtils.isEmptyValue(activityItem.getAward())) {
            ViewUtil.setTextIfChanged(contentText, activityItem.getAward());
        }

        Glide.with(context)
                .load(activityItem.getIcon()).placeholder(R.drawable.gray_bg).error(R.drawable.gray_bg)

                .bitmapTransform(
                        new RoundedCornersTransformation(context))
                .crossFade()
                .into(iconView);

        if ("0".equals(activityItem.getEnd())) {
            //进行中
            stateText.setTextColor(stateTextColors);
            ViewUtil.setTextIfChanged(stateText, "进行中");
        } else {
            stateText.setTextColor(context.getResources().getColor(R.color.gray_app_text_color));
            ViewUtil.setTextIfChanged(stateText, "已结束");

        }


    }

}
