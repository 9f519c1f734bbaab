/*
 * Detects when a grid list is scrolled near its end and asks a subclass for the next page. Each
 * scroll reads counts from the given GridLayoutManager, and the loading flag blocks new requests
 * until the item count rises past the count recorded at the last load.
 */
package com.norrifen.modifysbapp.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Grid监听类(加载更多)
 */
public abstract class MyScrollerListener extends RecyclerView.OnScrollListener {
    /**
     * 当前第几页
     */
    private int page = 1;
    // 屏幕显示的项
    private int visibleCount;
    // 总共的项
    private int totalCount = 0;
    // 定义一个前一个ItemCount总数的变量
    private int previousCount = 0;
    // 用来标记是否正在loading
    private boolean loading = true;
    // 定义一个GridLayoutManager
    private GridLayoutManager layoutManager;

    private int firstVisiblePosition;

    public MyScrollerListener(GridLayoutManager layoutManager) {
        // 赋值
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // 得到RecyclerView当前可见的ItemCount
        visibleCount = recyclerView.getChildCount();

        // 得到当前的ItemCount
        totalCount = layoutManager.getItemCount();

        // 得到当前屏幕第一个项的下标
        firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();

        // 判断loading是否正在loading，并且totalCount是否大于之前的总数，
        // 如果是则说明数据已刷新完毕
        if (loading && totalCount > previousCount) {
            // The item count grew, so the pending load counts as finished; saving the count stops
            // the same total from clearing the flag again.
            loading = false;
            previousCount = totalCount;
        }
        // Example: 20 items, 8 children, first fully visible position 12 gives 20 - 8 = 12 <= 12,
        // so page 2 is requested.
        if (!loading && totalCount - visibleCount <= firstVisiblePosition) {
            // 方法自增page
            page = page + 1;
            // 回调加载更多的方法
            onLoadMore(page);
            // 赋值
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    public abstract void onLoadMore(int page);
}
