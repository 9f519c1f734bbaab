package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the image's corners. The radius is in dp (8 dp when not
 * given). GlideRoundTransform, IconTransformation, RoundCornerTransform and
 * RoundCornerTransformation are this transformation under other names.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final int DEFAULT_RADIUS_DP = 8;

    private final int radiusDp;
    private final float radiusPx;

    public RoundedCornersTransformation(Context context) {
        this(context, DEFAULT_RADIUS_DP);
    }

    public RoundedCornersTransformation(Context context, int radiusDp) {
        super(context);
        this.radiusDp = radiusDp;
        this.radiusPx = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radiusPx, radiusPx, paint);
        return result;
    }

    @Override
    public String getId() {
        return "RoundedCornersTransformation(radius=" + radiusDp + ")";
    }
}
