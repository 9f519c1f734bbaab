package com.norrifen.modifysbapp.app;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the system status bar of a screen that draws behind a translucent status bar: a view of
 * the status bar's height is laid over the top of the window and painted in the tint colour while
 * the tint is enabled. Screens name enabling and colouring in several ways; each name hands on to
 * setStatusBarTintEnabled or setStatusBarTintColor.
 */
public class StatusBarHelper {

    private final View tintView;

    public StatusBarHelper(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        tintView.setVisibility(View.GONE);
        decorView.addView(tintView);
    }

    private static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintEnabled(boolean enabled) {
        setStatusBarTintEnabled(enabled);
    }

    /** Translucent status bar with the tint drawn under it. */
    public void setTranslucent(boolean translucent) {
        setStatusBarTintEnabled(translucent);
    }

    /** A colour value (ARGB). */
    public void setStatusBarTintColor(int color) {
        tintView.setBackgroundColor(color);
    }

    /** A colour resource. */
    public void setTintResource(int colorRes) {
        setStatusBarTintColor(ContextCompat.getColor(tintView.getContext(), colorRes));
    }

    public void setStatusColor(int colorRes) {
        setTintResource(colorRes);
    }

    /**
     * Screens pass either a colour resource (R.color.red_home) or a colour value
     * (Color.parseColor("#00000000")) here: a value that names no colour resource is the colour.
     */
    public void setStatusBarColor(int colorResOrColor) {
        try {
            setTintResource(colorResOrColor);
        } catch (Resources.NotFoundException e) {
            setStatusBarTintColor(colorResOrColor);
        }
    }
}
