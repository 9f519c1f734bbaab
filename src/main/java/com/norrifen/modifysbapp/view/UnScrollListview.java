package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that is as tall as all its rows, for use inside another scrolling view (a list header).
 */
public class UnScrollListview extends ListView {

    public UnScrollListview(Context context) {
        super(context);
    }

    public UnScrollListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size measures every row instead of clipping to the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
