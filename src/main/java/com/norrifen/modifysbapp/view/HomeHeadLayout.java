/*
 * Hosts the home header inflated from main_head_layout and exposes its HomeManagerHeadIconLayout
 * and an OverScroller that the fling methods configure. The state checks compare marginTop with
 * getMaxTop, a negative offset cached on first use.
 */
package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.norrifen.modifysbapp.R;

public class HomeHeadLayout extends FrameLayout {

    private HomeManagerHeadIconLayout headIconLayout;

    private FrameLayout.LayoutParams layoutParams;
    private OverScroller scroller;

    private float maxTop = 0;
    private float marginTop;

    private MainBannearSearchLayoutView searchLayout;

    public HomeHeadLayout(Context context) {
        super(context);
        initView();
    }

    public HomeHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.main_head_layout, this);
        headIconLayout = (HomeManagerHeadIconLayout) findViewById(R.id.main_head_layout1);

        scroller = new OverScroller(getContext());
    }

    public void setSearchLayoutVisibility(int visibility) {
        if (null != searchLayout && searchLayout.getVisibility() != visibility) {
            searchLayout.setVisibility(visibility);
        }
    }

    public HomeManagerHeadIconLayout getHomeHeadIconLayout() {
        return headIconLayout;
    }

    public float getMarginTop() {
        return marginTop;
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * Flings vertically from the current marginTop within minY..maxY, with no overscroll;
     * invalidate requests a redraw.
     */
    public void flingWithVelocity(int velocityY, int minY, int maxY) {
        scroller.fling(0, (int) marginTop, 0, velocityY, 0, 0, minY, maxY, 0, 0);
        invalidate();
    }

    /**
     * Negative velocity starts at startY, otherwise at -startY; y is bounded to 0..max(0, maxY -
     * distanceHeight) with distanceHeight/4 overscroll. Example: maxY 800 and distanceHeight 200
     * give 0..600 and 50 px.
     */
    public void setScroollFling(int velocityY, int startY, int maxY, int distanceHeight) {
        if (velocityY < 0) {
            scroller.fling(0, startY, 0, velocityY, 0, 0, 0, Math.max(0, (maxY - distanceHeight)), 0, distanceHeight / 4);
        } else {
            scroller.fling(0, -startY, 0, velocityY, 0, 0, 0, Math.max(0, (maxY - distanceHeight)), 0, distanceHeight / 4);
        }
        invalidate();
    }

    /**
     * Search height 300 and icon height 120 give -180. Zero means not yet computed, so it is
     * recomputed while the views are unmeasured.
     */
    public float getMaxTop() {
        if (maxTop == 0.0f) {
            maxTop = -(searchLayout.getMeasuredHeight() - headIconLayout.getMeasuredHeight());
        }
        return maxTop;
    }

    public int getMainHeadIconHeight() {
        return headIconLayout.getMeasuredHeight();
    }

    public void onScrollReset() {

    }

    public boolean isFullyCollapsed() {
        return marginTop <= getMaxTop();
    }

    public boolean isAtTop() {
        return marginTop == 0.0f;
    }

    public boolean isNotFullyCollapsed() {
        return marginTop > getMaxTop();
    }

    public boolean isAtMaxTop() {
        return marginTop == getMaxTop();
    }

}
