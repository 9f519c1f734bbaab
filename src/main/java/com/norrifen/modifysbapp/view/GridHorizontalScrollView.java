package com.norrifen.modifysbapp.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;

import java.util.List;

/**
 * Sideways row of apps, each an icon over its title. Tapping one opens it the way app rows do
 * everywhere (AppNavigator.handleAppClick).
 */
public class GridHorizontalScrollView extends HorizontalScrollView {

    private final LinearLayout row;

    public GridHorizontalScrollView(Context context) {
        this(context, null);
    }

    public GridHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setData(List<AppInfo> apps, final Activity activity) {
        row.removeAllViews();
        for (final AppInfo app : apps) {
            View item = createItem(app);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(app, activity);
                }
            });
            row.addView(item);
        }
    }

    protected void open(AppInfo app, Activity activity) {
        AppNavigator.handleAppClick(app, activity);
    }

    private View createItem(AppInfo app) {
        Context context = getContext();
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(dp(8), dp(8), dp(8), dp(8));

        ImageView icon = new ImageView(context);
        item.addView(icon, new LinearLayout.LayoutParams(dp(56), dp(56)));
        Glide.with(context).load(app.getIcon()).bitmapTransform(new RoundedCornersTransformation(context)).into(icon);

        TextView title = new TextView(context);
        title.setText(app.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        item.addView(title, new LinearLayout.LayoutParams(dp(64), LinearLayout.LayoutParams.WRAP_CONTENT));
        return item;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
