package com.norrifen.modifysbapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.download.DownloadManager;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.AppDownManagerActivity;

/**
 * Title bar of the BannerBaseActivity screens and of the compilation page: back, a title, and a
 * download button whose red dot shows while downloads are unfinished (refresh). Over a header
 * image the bar can start see-through and fill in as the page scrolls (setHeadAlpha), with round
 * backgrounds behind the buttons that fade out meanwhile (setIconBackgroundAlpha).
 */
public class OtherHeadViewLayout extends RelativeLayout {

    private TextView backView;
    private TextView titleView;
    private View downLayout;
    private View downView;
    private View redPoint;
    private Activity activity;
    private boolean iconBackground;

    public OtherHeadViewLayout(Context context) {
        super(context);
        initView();
    }

    public OtherHeadViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.other_head_view_layout, this);
        backView = (TextView) findViewById(R.id.other_head_back_tv);
        titleView = (TextView) findViewById(R.id.other_head_title_tv);
        downLayout = findViewById(R.id.other_head_down_layout);
        downView = findViewById(R.id.other_head_down_tv);
        redPoint = findViewById(R.id.other_head_down_point);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        downLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), AppDownManagerActivity.class));
                redPoint.setVisibility(GONE);
            }
        });
        reset();
    }

    /** The screen that the back button closes. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public OtherHeadViewLayout getOtherHeadViewLayout() {
        return this;
    }

    /** Shows the red dot while any download is unfinished. */
    public void refresh() {
        redPoint.setVisibility(DownloadManager.getInstance().hasUnfinishedTasks() ? VISIBLE : GONE);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /** Visibility (View.VISIBLE, GONE...) of the download button. */
    public void setStyle(int visibility) {
        downLayout.setVisibility(visibility);
    }

    /** True puts round backgrounds behind the buttons, for a bar over an image. */
    public void setIconBackground(boolean useBackground) {
        iconBackground = useBackground;
        setIconBackgroundAlpha(0f);
    }

    /** 0 shows the button backgrounds fully, 1 fades them out. */
    public void setIconBackgroundAlpha(float alpha) {
        for (View view : new View[]{backView, downView}) {
            Drawable background = iconBackground
                    ? ContextCompat.getDrawable(getContext(), R.drawable.other_head_icon_bg).mutate() : null;
            if (background != null) {
                background.setAlpha((int) ((1f - alpha) * 255));
            }
            view.setBackgroundDrawable(background);
        }
    }

    /** Opacity of the bar in percent (0 see-through, 100 filled); the title fades in with it. */
    public void setHeadAlpha(int percent) {
        int clamped = Math.max(0, Math.min(100, percent));
        if (getBackground() != null) {
            getBackground().mutate().setAlpha(clamped * 255 / 100);
        }
        titleView.setAlpha(clamped / 100f);
    }

    /** Back to a filled bar without button backgrounds. */
    public void reset() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.other_head_bg));
        titleView.setAlpha(1f);
        setIconBackground(false);
    }
}
