/*
 * Builds one tab of a bottom bar by inflating the tab layout into itself and filling its icon and
 * label from the given resource ids.
 */
package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;

public class BottomTab extends FrameLayout {
    public BottomTab(Context context) {
        super(context);
    }

    public BottomTab(Context context,int resIcon, int resText, int resColor){
        super(context);
        View.inflate(context, R.layout.main_bottom_tab,this);
        // Width 0 with weight 1 makes tabs share a horizontal LinearLayout parent's width equally,
        // so these params expect that kind of parent.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        lp.gravity = Gravity.CENTER;
        setBackgroundResource(R.drawable.main_bottom_tab_sl);
        setLayoutParams(lp);

        ImageView iconView = (ImageView)findViewById(R.id.main_bottom_tab_tabIv);
        TextView textView = (TextView) findViewById(R.id.main_bottom_tab_tabnameTv);
        iconView.setImageResource(resIcon);
        textView.setText(getResources().getString(resText));
        // A color state list lets the label colour change with the tab's view state.
        textView.setTextColor(getResources().getColorStateList(resColor));

    }

}
