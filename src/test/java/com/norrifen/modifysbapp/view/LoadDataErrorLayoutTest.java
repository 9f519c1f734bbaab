package com.norrifen.modifysbapp.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The loading / error / empty overlay that list screens retry through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadDataErrorLayoutTest {

    private final LoadDataErrorLayout layout = new LoadDataErrorLayout(RuntimeEnvironment.getApplication());
    private int reloads;

    private String hint() {
        return ((TextView) layout.findViewById(R.id.load_data_hint_tv)).getText().toString();
    }

    private int retryVisibility() {
        return layout.findViewById(R.id.load_data_reload_btn).getVisibility();
    }

    @Test
    public void retryAfterAnErrorShowsLoadingAndCallsTheScreenOnce() {
        layout.setReLoadBtnListener(new LoadDataErrorLayout.ReloadListener() {
            @Override
            public void onReload() {
                reloads++;
            }
        });
        layout.showError(LoadDataErrorLayout.TYPE_NO_NETWORK);
        assertEquals("网络不可用，请检查网络设置", hint());
        assertEquals(View.VISIBLE, retryVisibility());

        layout.findViewById(R.id.load_data_reload_btn).performClick();

        assertEquals(1, reloads);
        assertEquals(View.VISIBLE, layout.findViewById(R.id.load_data_loading_pb).getVisibility());
        assertEquals(View.GONE, retryVisibility());
    }

    @Test
    public void emptyResultOffersNoRetryAndHidingUncoversTheContent() {
        layout.setState(LoadDataErrorLayout.TYPE_EMPTY);
        assertEquals("暂无数据", hint());
        assertEquals(View.GONE, retryVisibility());

        layout.setErrorType(LoadDataErrorLayout.TYPE_SERVER_ERROR);
        assertEquals("加载失败，请稍后重试", hint());

        layout.hideErrorView();
        assertEquals(View.GONE, layout.getVisibility());
        layout.showLoading();
        assertEquals(View.VISIBLE, layout.getVisibility());
    }
}
