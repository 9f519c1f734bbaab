/*
 * A tab cell that inflates tab_button into itself, takes an equal-weight share of a horizontal
 * LinearLayout parent and exposes its label. Both constructors repeat the same setup, and the
 * second also sets the label text.
 */
package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.ViewUtil;

public class TabButton extends FrameLayout {
    private TextView label;
    
    public TabButton(Context context) {
        super(context);
        inflate(context, R.layout.tab_button, this);
        // Width 0 with weight 1 gives every tab an equal share of the parent's width when the
        // parent is a LinearLayout.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        p.weight = 1;
        p.gravity = Gravity.CENTER;
        setLayoutParams(p);
        label = (TextView) ViewUtil.findChildView(this, R.id.btn_text);
        // Uses a color state list, so the label color can change with the view state.
        label.setTextColor(getResources().getColorStateList(R.color.top_tab_label_text_color_black_blue));
    }
    
    public TextView getTv(){
        return label;
    }
    
    public TabButton(Context context, String text) {
        super(context);
        inflate(context, R.layout.tab_button, this);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        p.weight = 1;
        p.gravity = Gravity.CENTER;
        setLayoutParams(p);
        label = (TextView) ViewUtil.findChildView(this, R.id.btn_text);
        label.setTextColor(getResources().getColorStateList(R.color.top_tab_label_text_color_black_blue));
        // Sets the label text through ViewUtil.setTextIfChanged rather than calling setText
        // directly.
        ViewUtil.setTextIfChanged(label, text);
    }
}
