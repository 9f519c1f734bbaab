package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The search bar row of the home banner header (HomeHeadLayout). */
public class MainBannearSearchLayoutView extends LinearLayout {

    public MainBannearSearchLayoutView(Context context) {
        super(context);
    }

    public MainBannearSearchLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
