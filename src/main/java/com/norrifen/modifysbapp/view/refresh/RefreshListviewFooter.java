package com.norrifen.modifysbapp.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;

/**
 * Load-more footer of RefreshListview and WithoutHeaderListview. Its text view is
 * R.id.footer_hint_text. Screens name the "more to load" state and the "no more" state in several
 * ways; each name hands on to setState.
 */
public class RefreshListviewFooter extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;
    public static final int STATE_HIDDEN = 3;

    private View content;
    private ProgressBar progressBar;
    private TextView hintText;
    private int state;

    public RefreshListviewFooter(Context context) {
        super(context);
        initView(context);
    }

    public RefreshListviewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.refresh_listview_footer, this);
        content = findViewById(R.id.footer_content);
        progressBar = (ProgressBar) findViewById(R.id.footer_progressbar);
        hintText = (TextView) findViewById(R.id.footer_hint_text);
        setState(STATE_NORMAL);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        content.setVisibility(state == STATE_HIDDEN ? GONE : VISIBLE);
        progressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        if (state == STATE_LOADING) {
            hintText.setText(R.string.refresh_footer_loading);
        } else if (state == STATE_NO_MORE) {
            hintText.setText(R.string.refresh_footer_no_more);
        } else {
            hintText.setText(R.string.refresh_footer_load_more);
        }
    }

    /** There is more to load. */
    public void showLoadMore() {
        setState(STATE_NORMAL);
    }

    public void showNormal() {
        showLoadMore();
    }

    public void setNormal() {
        showLoadMore();
    }

    public void setHasMoreData() {
        showLoadMore();
    }

    public void setLoadingFooter() {
        showLoadMore();
    }

    public void show() {
        showLoadMore();
    }

    /** Everything is loaded. */
    public void showNoMore() {
        setState(STATE_NO_MORE);
    }

    public void showNoMoreData() {
        showNoMore();
    }

    public void setNoMoreData() {
        showNoMore();
    }

    public void setNoMore() {
        showNoMore();
    }

    public void setBottomTv() {
        showNoMore();
    }

    /** Folds the footer away; nothing more is loaded until it is shown again. */
    public void hide() {
        setState(STATE_HIDDEN);
    }
}
