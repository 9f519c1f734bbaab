package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.util.AttributeSet;

/** MyViewPager under the name HomeFragment and TopTabsAdapter use. */
public class CustomViewPager extends MyViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
