package com.norrifen.modifysbapp.tablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The tab bar type ActivityModify's bottom bar works with; XTabLayout.Tab and
 * XTabLayout.OnTabSelectedListener are the support library's TabLayout types.
 */
public class XTabLayout extends TabLayout {

    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
