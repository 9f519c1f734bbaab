package com.norrifen.modifysbapp.tablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom bar with an icon above a title in each tab. Tabs are added first, one TabItem is given
 * per tab in the same order, and build() draws them. The icon and the title follow the tab's
 * selected state: the icon through its selector drawable, the title through the item's two
 * colours.
 */
public class TabLayoutBuilder extends XTabLayout {

    private final List<TabItem> items = new ArrayList<>();
    private float textSize = 12f;
    private int bottomMargin;

    public TabLayoutBuilder(Context context) {
        super(context);
    }

    public TabLayoutBuilder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Title size in sp. */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /** Space below the title, in dp. */
    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    /** The item for the next tab without one, in the order the tabs were added. */
    public void setTabItem(TabItem item) {
        items.add(item);
    }

    public void build() {
        setSelectedTabIndicatorHeight(0);
        for (int i = 0; i < getTabCount() && i < items.size(); i++) {
            Tab tab = getTabAt(i);
            tab.setCustomView(createTabView(items.get(i)));
        }
    }

    private LinearLayout createTabView(TabItem item) {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(context);
        icon.setImageResource(item.iconRes);
        layout.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));

        TextView title = new TextView(context);
        title.setText(item.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        title.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{item.selectedColor, item.normalColor}));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp(bottomMargin);
        layout.addView(title, params);
        return layout;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public static class TabItem {
        final String title;
        final int iconRes;
        final int normalColor;
        final int selectedColor;

        public TabItem(String title, int iconRes, int normalColor, int selectedColor) {
            this.title = title;
            this.iconRes = iconRes;
            this.normalColor = normalColor;
            this.selectedColor = selectedColor;
        }
    }
}
