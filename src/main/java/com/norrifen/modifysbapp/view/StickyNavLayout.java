/*
 * A vertical layout whose top section scrolls away before the pager below it takes over vertical
 * scrolling, with a tab strip shown once the top is fully hidden. The layout scrolls itself
 * between 0 and topViewHeight, and topScrolled records whether it has reached that lower bound.
 * onInterceptTouchEvent claims a drag while the top is showing, or when the current page's inner
 * ScrollView or ListView is at its top and the finger moves down; in that second case
 * dispatchTouchEvent also restarts the gesture. onTouchEvent drags and flings the layout, and on
 * reaching topViewHeight hands the gesture back to the children as a new DOWN. All scrolling
 * passes through scrollTo, which clamps the offset and updates the tab strip and topScrolled.
 */
package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.norrifen.modifysbapp.R;

public class StickyNavLayout extends LinearLayout {
    
    private View lineTop;
    
    /**
     * Largest scroll offset, the top section's measured height; onSizeChanged refreshes it, so a
     * value set through setmTopViewHeight is replaced on the next size change.
     */
    private int topViewHeight;
    
    /**
     * Y of the previously recorded touch point in this view's coordinates; the three touch methods
     * share it to compute dy.
     */
    private float lastY;
    
    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private boolean dragging;
    private int maxFlingVelocity, minFlingVelocity;
    
    /**
     * Scrolling child of the current page, looked up by id on each MOVE; only ScrollView and
     * ListView are handled.
     */
    private ViewGroup currentScrollView;
    /**
     * True when getScrollY equals topViewHeight, meaning the top section is fully scrolled away;
     * it is set only in scrollTo.
     */
    private boolean topScrolled = false;
    private MyViewPager viewPager;
    private View lineTab;
    
    /**
     * This is the only constructor, so the layout is built from XML; the slop and fling limits are
     * the device's scaled values in pixels.
     */
    public StickyNavLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }
    
    public int getmTopViewHeight() {
        return topViewHeight;
    }
    
    public void setmTopViewHeight(int mTopViewHeight) {
        this.topViewHeight = mTopViewHeight;
    }
    
    /**
     * Requires children with the ids lineTop, lineTab and id_stickynavlayout_viewpager; the pager
     * must be a ViewPager, and the cast expects a MyViewPager.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        lineTop = findViewById(R.id.lineTop);
        lineTab = findViewById(R.id.lineTab);
        View view = findViewById(R.id.id_stickynavlayout_viewpager);
        if (!(view instanceof ViewPager)) {
            throw new RuntimeException("id_stickynavlayout_viewpager show used by ViewPager !");
        }
        viewPager = (MyViewPager) view;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes the pager to the layout height minus the tab strip, so that once the top is
        // scrolled away by topViewHeight, the tab and pager fill the view exactly; a 1000 px
        // layout with a 100 px tab gives a 900 px pager.
        viewPager.getLayoutParams().height = getMeasuredHeight() - lineTab.getMeasuredHeight();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        topViewHeight = lineTop.getMeasuredHeight();
    }
    
    public void setLineTitle(View view) {
        lineTitle = view;
    }
    
    private View lineTitle;
    
    /**
     * Set when dispatchTouchEvent has restarted the gesture; it blocks further restarts until
     * onTouchEvent clears it on reaching topViewHeight.
     */
    private boolean childCancelSent = false;
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            // dy is positive when the finger has moved down from the last recorded point.
            float dy = y - lastY;
            findCurrentScrollView();
            // When the child is at its top and the user pulls down, cancel the child's gesture
            // and restart it as a new DOWN so this layout can take over.
            if (currentScrollView instanceof ScrollView) {
                if (currentScrollView.getScrollY() == 0 && topScrolled && dy > 0 && !childCancelSent) {
                    childCancelSent = true;
                    // The event is changed to CANCEL and dispatched again so the children drop
                    // their gesture. The copy is then turned into DOWN, which resets lastY and
                    // lets onInterceptTouchEvent judge the rest of the gesture afresh.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    MotionEvent copy = MotionEvent.obtain(event);
                    dispatchTouchEvent(event);
                    copy.setAction(MotionEvent.ACTION_DOWN);
                    boolean handled = dispatchTouchEvent(copy);
                    copy.recycle();
                    return handled;
                }
            }else if(currentScrollView instanceof ListView){
                ListView listView=(ListView)currentScrollView;
                View topView = listView.getChildAt(listView.getFirstVisiblePosition());
                if (!childCancelSent && topView!=null && topView.getTop() == 0 && topScrolled && dy > 0) {
                    childCancelSent = true;
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    MotionEvent copy = MotionEvent.obtain(event);
                    dispatchTouchEvent(event);
                    copy.setAction(MotionEvent.ACTION_DOWN);
                    boolean handled = dispatchTouchEvent(copy);
                    copy.recycle();
                    return handled;
                }
            }
            break;
        }
        return super.dispatchTouchEvent(event);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = y - lastY;
            findCurrentScrollView();
            // Nothing is intercepted until the finger has moved more than touchSlop from lastY.
            if (Math.abs(dy) > touchSlop) {
                dragging = true;
                if (currentScrollView instanceof ScrollView) {
                    // Intercepts while the top section is still partly visible, or when it is
                    // hidden but the inner scroll view is at its top and the finger moves down;
                    // paging is switched off through setScrollble(false) for the length of the
                    // drag.
                    if (!topScrolled || (currentScrollView.getScrollY() == 0 && topScrolled && dy > 0)) {
                        ensureVelocityTracker();
                        velocityTracker.addMovement(event);
                        lastY = y;
                        viewPager.setScrollble(false);
                        return true;
                    }
                } else if (currentScrollView instanceof ListView) {
                    ListView listView = (ListView) currentScrollView;
                    View topView = listView.getChildAt(listView.getFirstVisiblePosition());
                    if (!topScrolled || (topView!=null && topView.getTop() == 0 && topScrolled && dy > 0)) {
                        ensureVelocityTracker();
                        velocityTracker.addMovement(event);
                        lastY = y;
                        viewPager.setScrollble(false);
                        return true;
                    }
                    Log.i("y", "-----:" + y);
                }
            }
            break;
        // The end of a gesture clears dragging and releases the velocity tracker.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            dragging = false;
            recycleVelocityTracker();
            break;
        }
        return super.onInterceptTouchEvent(event);
    }
    
    /**
     * Finds R.id.id_stickynavlayout_innerscrollview in the current page's fragment; instantiateItem returns the
     * fragment the adapter already holds for that position. Other adapter types leave
     * currentScrollView unchanged.
     */
    private void findCurrentScrollView() {
        int currentItem = viewPager.getCurrentItem();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof FragmentPagerAdapter) {
            FragmentPagerAdapter fadapter = (FragmentPagerAdapter) adapter;
            Fragment item = (Fragment) fadapter.instantiateItem(viewPager, currentItem);
            View fragmentView = item.getView();
            currentScrollView = (ViewGroup) fragmentView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        } else if (adapter instanceof FragmentStatePagerAdapter) {
            FragmentStatePagerAdapter fsAadapter = (FragmentStatePagerAdapter) adapter;
            Fragment item = (Fragment) fsAadapter.instantiateItem(viewPager, currentItem);
            View fragmentView = item.getView();
            currentScrollView = (ViewGroup) fragmentView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, including DOWN, is fed to the velocity tracker so that UP can measure the
        // fling speed.
        boolean handle = true;
        ensureVelocityTracker();
        velocityTracker.addMovement(event);
        int action = event.getAction();
        float y = event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A touch during a fling stops the fling where it is.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            lastY = y;
            return handle;
        case MotionEvent.ACTION_MOVE:
            float dy = y - lastY;
            if (!dragging && Math.abs(dy) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                // Scrolls opposite to the finger: moving up 30 px (dy -30) scrolls the content up
                // by 30 px, clamped in scrollTo.
                scrollBy(0, (int) -dy);
                // Reaching the lower bound while moving up turns the current event into DOWN and
                // dispatches it, so the inner scroll view starts a gesture of its own.
                // childCancelSent is cleared to allow the next hand-back, and paging is switched
                // on again.
                if (this.getScrollY() == topViewHeight) {
                    if (dy < 0.0) {
                        event.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(event);
                        childCancelSent = false;
                        lineTab.setVisibility(View.VISIBLE);
                        viewPager.setScrollble(true);
                        Log.i("scrolly",getScrollY()+"");
                        Log.i("dy",dy+"");
                    }
                }
            }
            lastY = y;
            break;
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            recycleVelocityTracker();
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            break;
        
        case MotionEvent.ACTION_UP:
            dragging = false;
            // Velocity is in pixels per second, capped at maxFlingVelocity; the sign is flipped
            // because the scroll offset grows as the finger moves up.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            int yVelocity = (int) velocityTracker.getYVelocity();
            if (Math.abs(yVelocity) > minFlingVelocity) {
                fling(-yVelocity);
            }
            recycleVelocityTracker();
            break;
        default:
            break;
        }
        handle = super.onTouchEvent(event);
        return handle;
    }
    
    /**
     * Flings the scroll offset within 0 to topViewHeight; invalidate makes the framework call
     * computeScroll, which applies each step.
     */
    public void fling(int velocityY) {
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topViewHeight);
        invalidate();
    }
    
    @Override
    public void scrollTo(int x, int y) {
        if (y < 0) {
            y = 0;
            lineTab.setVisibility(View.VISIBLE);
        }
        if (y > topViewHeight) {
            y = topViewHeight;
            lineTab.setVisibility(View.VISIBLE);
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
            lineTab.setVisibility(View.VISIBLE);
        }
        if (y < topViewHeight) {
            lineTab.setVisibility(View.GONE);
        }
        Log.i("x1", x + "");
        Log.i("y1", y + "");
        // Read from getScrollY after the move, so a request clamped to topViewHeight also sets it.
        topScrolled = getScrollY() == topViewHeight ? true : false;
    }
    
    @Override
    public void computeScroll() {
        // Keeps redrawing until the scroller finishes, moving through scrollTo on each frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }
    
    /**
     * Obtains the tracker lazily; recycleVelocityTracker sets it to null so that the next gesture
     * gets a fresh one.
     */
    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }
    
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    
}
