package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

/** Grid of welfare items (WelfareContentActivity keeps a field of this type). */
public class WelfareGridlayout extends GridLayout {

    public WelfareGridlayout(Context context) {
        super(context);
    }

    public WelfareGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
