/*
 * Provides a shell activity with a title bar (back, title, download and search buttons) and a
 * frame into which subclasses put their own layout. onCreate tints the status bar, sets the shell
 * layout, then binds the title bar views. Subclasses must call super.onCreate before
 * inflateContent or the title and visibility setters, since those use the views bound there.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.app.StatusBarHelper;
import com.norrifen.modifysbapp.util.ViewUtil;

public class PersonalBaseActivity extends FragmentActivity {
    private FrameLayout container; // 内容容器
    private ImageView backButton; // 返回
    private TextView titleView; // 标题
    private ImageView downButton;
    private ImageView searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the window flags are in place when the layout is first
        // attached.
        setupStatusBar();
        setContentView(R.layout.personal_base_activity);
        // Subclass layouts are added to this frame by inflateContent.
        container = (FrameLayout) findViewById(R.id.banner_activity_framelayout);

        backButton = (ImageView) findViewById(R.id.title_layout_return);
        titleView = (TextView) findViewById(R.id.title_content);

        downButton = (ImageView) findViewById(R.id.base_down);
        searchButton = (ImageView) findViewById(R.id.base_search);

        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 状态栏
     */
    private void setupStatusBar() {
        // 4.4及以上修改状态栏背景色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            setStatusBarTranslucent(true);

        }
        // 创建状态栏的管理实例
        StatusBarHelper tintManager = new StatusBarHelper(this);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给系统栏
        tintManager.setTintResource(R.color.head_blue);

    }

    /**
     * Sets or clears only the translucent status bit and keeps every other window flag: |= adds
     * the bit and &= ~bits removes it.
     */
    private void setStatusBarTranslucent(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The window applies the changed flags only when the params are set back on it.
        win.setAttributes(winParams);
    }

    /**
     * Inflated with a null parent, so the layout root's own size params are not applied; the
     * MATCH_PARENT params passed here make it fill the frame.
     */
    public void inflateContent(int layoutResid) {
        View v = getLayoutInflater().inflate(layoutResid, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(v, params);
    }

    public void setTitleText(String text) {
        ViewUtil.setTextIfChanged(titleView, text);
    }

    /**
     * 设置下载按钮是否可见
     */
    public void setDownVisible(boolean show) {
        // GONE rather than INVISIBLE, so a hidden button takes no room in the title bar.
        if (show) {
            downButton.setVisibility(View.VISIBLE);
        } else {
            downButton.setVisibility(View.GONE);
        }
    }

    // 设置搜索按钮
    public void setSearchVisible(boolean show) {
        if (show) {
            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
        }

    }

}
