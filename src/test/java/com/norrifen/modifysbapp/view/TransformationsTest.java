package com.norrifen.modifysbapp.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Glide icon and avatar shapes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransformationsTest {

    private static Bitmap red(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    @Test
    public void roundedCornersClearTheCornersAndKeepTheMiddle() {
        Bitmap out = new GlideRoundTransform(RuntimeEnvironment.getApplication(), 10)
                .transform(new BitmapPoolAdapter(), red(100, 60), 100, 60);
        assertEquals(100, out.getWidth());
        assertEquals(0, Color.alpha(out.getPixel(0, 0)));
        assertEquals(Color.RED, out.getPixel(50, 30));
        assertEquals(Color.RED, out.getPixel(50, 0));
    }

    @Test
    public void circleCropsTheMiddleSquare() {
        Bitmap out = new CircleTransform(RuntimeEnvironment.getApplication())
                .transform(new BitmapPoolAdapter(), red(100, 60), 100, 60);
        assertEquals(60, out.getWidth());
        assertEquals(60, out.getHeight());
        assertEquals(0, Color.alpha(out.getPixel(2, 2)));
        assertEquals(Color.RED, out.getPixel(30, 30));
    }
}
