/*
 * Watches a RecyclerView and, when scrolling stops at the last item, calls onLoadMore, an empty
 * hook here that a subclass can override. onScrolled stores the last visible adapter position for
 * the current LayoutManager. onScrollStateChanged compares that stored value with the item count,
 * so the check always uses what the most recent onScrolled saw.
 */
package com.norrifen.modifysbapp.factory;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class OnRcvScrollListener extends RecyclerView.OnScrollListener implements OnLoadMoreListener {

    /**
     * 支持的LayoutManager样式
     *
     */
    public enum LayoutType {
        LINEAR,
        GRID,
        STAGGERED_GRID//瀑布流
    }

    private String tag = getClass().getSimpleName();


    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    private int lastVisiblePosition;
    /**
     * Per-span buffer for StaggeredGridLayoutManager, sized to the span count on first use and
     * reused on later scrolls.
     */
    private int[] lastPositions;
    protected LayoutType layoutType;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // The layout type is worked out on the first scroll only and kept afterwards; any other
        // LayoutManager ends in a RuntimeException here.
        if (layoutType == null) {

            //检查LayoutManager的样式，目前只支持三种
            if (layoutManager instanceof LinearLayoutManager) {
                layoutType = LayoutType.LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutType = LayoutType.GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutType = LayoutType.STAGGERED_GRID;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutType) {
            case LINEAR:
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GRID:
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredLayout = (StaggeredGridLayoutManager) layoutManager;
                if (lastPositions == null) {
                    lastPositions = new int[staggeredLayout.getSpanCount()];
                }
                staggeredLayout.findLastVisibleItemPositions(lastPositions);
                // Each span reports its own last visible item and the largest is taken, e.g. spans
                // showing 11 and 12 give 12.
                lastVisiblePosition = findMax(lastPositions);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        scrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Load-more fires only when the list is idle, has child views and the last visible
        // position reaches the final index: with 20 items, position 19 qualifies and 18 does not.
        if (visibleItemCount > 0
                && scrollState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisiblePosition >= totalItemCount - 1) {
            onLoadMore();
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Requires a non-empty array, since positions[0] seeds the maximum; {4, 9, 7} returns 9.
     */
    private int findMax(int[] positions) {
        int max = positions[0];
        for (int value : positions) {
            max = value > max ? value : max;
        }
        return max;
    }
}
