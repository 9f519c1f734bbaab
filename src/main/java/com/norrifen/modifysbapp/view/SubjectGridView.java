/*
 * A GridView that measures tall enough to show all its rows and swallows move events, so it never
 * scrolls by dragging.
 */
package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class SubjectGridView extends GridView {
    public SubjectGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public SubjectGridView(Context context)
    {
        super(context);
    }
    @Override
    public void onMeasure(int widthMeasureSpec,
                          int heightMeasureSpec)
    {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so AT_MOST with it
        // lets the grid report its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // MOVE events are consumed here without reaching the grid, while other events such as taps
        // still pass through.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
