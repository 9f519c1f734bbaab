package com.norrifen.modifysbapp.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;

/**
 * ListView with a pull-down refresh header (always list position 0, collapsed while idle) and a
 * load-more footer (getFrooterLayout). Pulling the header past its height and letting go calls
 * onRefresh until stopRefresh. Tapping the footer, or with auto load reaching the last row, calls
 * onLoadMore once; further calls wait until the footer leaves its loading state (stopLoadMore or
 * any footer state set by the screen). "No more" and a hidden footer load nothing.
 */
public class RefreshListview extends ListView implements AbsListView.OnScrollListener {

    /** Pull distance is divided by this, so the header trails the finger. */
    private static final float PULL_RATIO = 1.8f;

    private View header;
    private View headerContent;
    private TextView headerHint;
    private ProgressBar headerProgress;
    private int refreshHeight;
    private RefreshListviewFooter footer;
    private boolean footerAdded;

    private RefreshListener listener;
    protected OnScrollListener scrollListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = true;
    private boolean autoLoadEnabled = true;
    private boolean refreshing;
    private float lastY = -1;

    public RefreshListview(Context context) {
        super(context);
        initView(context);
    }

    public RefreshListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        super.setOnScrollListener(this);
        header = LayoutInflater.from(context).inflate(R.layout.refresh_listview_header, this, false);
        headerContent = header.findViewById(R.id.refresh_header_content);
        headerHint = (TextView) header.findViewById(R.id.refresh_header_hint_text);
        headerProgress = (ProgressBar) header.findViewById(R.id.refresh_header_progressbar);
        refreshHeight = context.getResources().getDimensionPixelSize(R.dimen.refresh_header_height);
        setHeaderHeight(0);
        addHeaderView(header, null, false);

        footer = new RefreshListviewFooter(context);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after any footer the screen added, so it stays the last row.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        // a new list: a load-more still running for the old one (one that failed) is over
        stopLoadMore();
        super.setAdapter(adapter);
    }

    public void setListViewListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            stopRefresh();
        }
    }

    /** Off hides the footer and loads nothing; on offers "load more" again. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (enable) {
            footer.showLoadMore();
        } else {
            footer.hide();
        }
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnabled = enable;
    }

    public RefreshListviewFooter getFrooterLayout() {
        return footer;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The list keeps listening itself for auto load and hands every event on.
        scrollListener = l;
    }

    /** Calls onLoadMore unless loading is off, already running, or the footer says there is no more. */
    protected void startLoadMore() {
        if (!pullLoadEnabled || listener == null || footer.getState() != RefreshListviewFooter.STATE_NORMAL) {
            return;
        }
        footer.setState(RefreshListviewFooter.STATE_LOADING);
        listener.onLoadMore();
    }

    /** Ends a running load-more; a "no more" or hidden footer set meanwhile stays. */
    public void stopLoadMore() {
        if (footer.getState() == RefreshListviewFooter.STATE_LOADING) {
            footer.setState(RefreshListviewFooter.STATE_NORMAL);
        }
    }

    public void finishLoadMore() {
        stopLoadMore();
    }

    public void finishLoading() {
        stopLoadMore();
    }

    public void loadComplete() {
        stopLoadMore();
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(refreshHeight);
        headerProgress.setVisibility(VISIBLE);
        headerHint.setText(R.string.refresh_header_refreshing);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void onRefreshComplete() {
        stopRefresh();
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContent.getLayoutParams();
        params.height = Math.max(0, height);
        headerContent.setLayoutParams(params);
        if (!refreshing) {
            headerProgress.setVisibility(GONE);
            headerHint.setText(params.height > refreshHeight
                    ? R.string.refresh_header_release : R.string.refresh_header_pull);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    if (scrollListener instanceof ScrollListener) {
                        ((ScrollListener) scrollListener).onScrolling(this);
                    }
                    setSelection(0);
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    if (pullRefreshEnabled && getHeaderHeight() > refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Only rows of the screen's own data count: headers and the footer alone load nothing.
        boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        if (autoLoadEnabled && hasRows && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }

    /** Refresh and load-more, as most screens implement them. */
    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /** The same listener with refresh named onPullRefresh, which a load-more-only screen may leave out. */
    public interface OnRefreshListener extends RefreshListener {
        default void onPullRefresh() {
        }

        @Override
        default void onRefresh() {
            onPullRefresh();
        }
    }

    /** A scroll listener that also hears the header being pulled. */
    public interface ScrollListener extends OnScrollListener {
        void onScrolling(View view);
    }
}
