package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;

/**
 * Overlay laid over a list or page: a spinner while loading, a message with a retry button when
 * loading failed (type 1 no network, 2 server error) and a message alone when there is nothing to
 * show (type 3). It starts in the loading state. Retry turns it back to loading and calls the
 * ReloadListener. Screens call the same two jobs under several names; each name below hands on to
 * showLoading, setErrorType or hide.
 */
public class LoadDataErrorLayout extends FrameLayout {

    public static final int TYPE_NO_NETWORK = 1;
    public static final int TYPE_SERVER_ERROR = 2;
    public static final int TYPE_EMPTY = 3;

    private ProgressBar loadingBar;
    private TextView hintText;
    private Button reloadButton;
    private ReloadListener reloadListener;

    public LoadDataErrorLayout(Context context) {
        super(context);
        initView();
    }

    public LoadDataErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.load_data_error_view, this);
        loadingBar = (ProgressBar) findViewById(R.id.load_data_loading_pb);
        hintText = (TextView) findViewById(R.id.load_data_hint_tv);
        reloadButton = (Button) findViewById(R.id.load_data_reload_btn);
        // Touches on the overlay must not reach the list underneath.
        setClickable(true);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                if (reloadListener != null) {
                    reloadListener.onReload();
                }
            }
        });
        showLoading();
    }

    /** Whether a list beside this overlay shows rows of its own (its header and footer rows aside). */
    private boolean showsRows() {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof ListView) {
                ListView list = (ListView) parent.getChildAt(i);
                if (list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setReLoadBtnListener(ReloadListener listener) {
        this.reloadListener = listener;
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        loadingBar.setVisibility(VISIBLE);
        hintText.setText(R.string.load_data_loading);
        reloadButton.setVisibility(GONE);
    }

    /**
     * Shows the message of the given type. An empty result (3) has nothing to retry; any other
     * type offers the retry button.
     */
    public void setErrorType(int type) {
        // A list that pages reports a refused later page here too, once it has told its footer
        // that there is no more: the rows it already shows stay uncovered.
        if (getVisibility() != VISIBLE && type == TYPE_SERVER_ERROR && showsRows()) {
            return;
        }
        setVisibility(VISIBLE);
        loadingBar.setVisibility(GONE);
        if (type == TYPE_NO_NETWORK) {
            hintText.setText(R.string.load_data_no_network);
        } else if (type == TYPE_EMPTY) {
            hintText.setText(R.string.load_data_empty);
        } else {
            hintText.setText(R.string.load_data_server_error);
        }
        reloadButton.setVisibility(type == TYPE_EMPTY ? GONE : VISIBLE);
    }

    public void showError(int type) {
        setErrorType(type);
    }

    public void showErrorView(int type) {
        setErrorType(type);
    }

    public void showErrorLayout(int type) {
        setErrorType(type);
    }

    public void showErrorType(int type) {
        setErrorType(type);
    }

    public void showErrorState(int type) {
        setErrorType(type);
    }

    public void showState(int type) {
        setErrorType(type);
    }

    public void setState(int type) {
        setErrorType(type);
    }

    public void show(int type) {
        setErrorType(type);
    }

    /** Takes the overlay away so the content shows. */
    public void hide() {
        setVisibility(GONE);
    }

    public void hideError() {
        hide();
    }

    public void hideErrorView() {
        hide();
    }

    public void hideErrorLayout() {
        hide();
    }

    public void hideLayout() {
        hide();
    }

    public void hideLoading() {
        hide();
    }

    public void showContent() {
        hide();
    }

    public void dismiss() {
        hide();
    }

    /** Drops the listener so a finished screen is not called back. */
    public void release() {
        reloadListener = null;
    }

    public interface ReloadListener {
        void onReload();
    }

    /** The same listener with retry named onRetry, as SearchActivity2 implements it. */
    public interface OnReloadListener extends ReloadListener {
        void onRetry();

        void onLoadNothing();

        @Override
        default void onReload() {
            onRetry();
        }
    }
}
