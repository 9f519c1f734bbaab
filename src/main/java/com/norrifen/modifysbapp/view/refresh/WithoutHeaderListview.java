package com.norrifen.modifysbapp.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * RefreshListview whose pull-down header stays folded unless a screen turns pull refresh on; the
 * header row still takes list position 0. Load-more and the footer work as in RefreshListview.
 */
public class WithoutHeaderListview extends RefreshListview {

    public WithoutHeaderListview(Context context) {
        super(context);
        setPullRefreshEnable(false);
    }

    public WithoutHeaderListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPullRefreshEnable(false);
    }

    public void onLoadComplete() {
        stopLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollState == SCROLL_STATE_IDLE && scrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) scrollListener).onScrollEnd(this);
        }
    }

    public interface ListViewListener extends RefreshListener {
    }

    public interface IXListViewListener extends RefreshListener {
    }

    /** A scroll listener that also hears when scrolling comes to rest. */
    public interface OnXScrollListener extends OnScrollListener {
        void onScrollEnd(View view);
    }
}
