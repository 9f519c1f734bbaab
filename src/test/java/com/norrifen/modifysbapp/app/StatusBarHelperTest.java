package com.norrifen.modifysbapp.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The status bar tint the base screens set up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusBarHelperTest {

    @Test
    public void tintTakesAColourResourceOrAColourValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        StatusBarHelper helper = new StatusBarHelper(activity);
        View tint = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(View.GONE, tint.getVisibility());

        helper.setTranslucent(true);
        helper.setStatusBarColor(android.R.color.holo_red_dark);
        assertEquals(View.VISIBLE, tint.getVisibility());
        assertEquals(activity.getResources().getColor(android.R.color.holo_red_dark),
                ((ColorDrawable) tint.getBackground()).getColor());

        helper.setStatusBarColor(Color.parseColor("#00000000"));
        assertEquals(0, ((ColorDrawable) tint.getBackground()).getColor());
    }
}
