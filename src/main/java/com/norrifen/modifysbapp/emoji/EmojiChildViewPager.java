/*
 * A ViewPager that, once it holds two or more children, stops its parent from intercepting touches
 * from down through move and lets it intercept again on up or cancel. In that case every event is
 * claimed by returning true. downPoint and lastPoint carry touch positions from one call to the
 * next.
 */
package com.norrifen.modifysbapp.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EmojiChildViewPager extends ViewPager {

    PointF downPoint = new PointF();
    PointF lastPoint = new PointF();

    public EmojiChildViewPager(Context context) {
        super(context);
    }

    public EmojiChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zero or one child there is nothing to swipe, so ViewPager's own handling and its
        // return value are used unchanged.
        if(getChildCount() <= 1){
            return super.onTouchEvent(event);
        }

        lastPoint.x = event.getX();
        lastPoint.y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = event.getX();
            downPoint.y = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);

            // Floats are compared exactly, so only an up at the very point of the down counts as a
            // tap and skips ViewPager; any movement at all lets the up through.
            if (downPoint.x == lastPoint.x && downPoint.y == lastPoint.y) {
                return true;
            }
        }

        // True is returned whatever super reports, so this view keeps getting the rest of the
        // gesture.
        super.onTouchEvent(event);
        return true;
    }

}
