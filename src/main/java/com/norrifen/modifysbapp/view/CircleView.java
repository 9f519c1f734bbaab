package com.norrifen.modifysbapp.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

/**
 * The circle of SparkButton's burst: a disc that grows with the inner progress and is hollowed
 * from its centre by the outer progress, leaving a ring that thins away. Its colour moves from the
 * start colour to the end colour as the disc grows.
 */
public class CircleView extends View {

    public static final Property<CircleView, Float> INNER_CIRCLE_RADIUS_PROGRESS =
            new Property<CircleView, Float>(Float.class, "innerCircleRadiusProgress") {
                @Override
                public Float get(CircleView view) {
                    return view.innerProgress;
                }

                @Override
                public void set(CircleView view, Float value) {
                    view.setInnerCircleRadiusProgress(value);
                }
            };

    public static final Property<CircleView, Float> OUTER_CIRCLE_RADIUS_PROGRESS =
            new Property<CircleView, Float>(Float.class, "outerCircleRadiusProgress") {
                @Override
                public Float get(CircleView view) {
                    return view.outerProgress;
                }

                @Override
                public void set(CircleView view, Float value) {
                    view.setOuterCircleRadiusProgress(value);
                }
            };

    private static final ArgbEvaluator ARGB = new ArgbEvaluator();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int startColor;
    private int endColor;
    private float innerProgress;
    private float outerProgress;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    public void setInnerCircleRadiusProgress(float progress) {
        innerProgress = progress;
        invalidate();
    }

    public void setOuterCircleRadiusProgress(float progress) {
        outerProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float discRadius = maxRadius * innerProgress;
        float holeRadius = maxRadius * outerProgress;
        if (discRadius <= holeRadius) {
            return;
        }
        paint.setColor((Integer) ARGB.evaluate(Math.min(1f, Math.max(0f, innerProgress)), startColor, endColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(discRadius - holeRadius);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (discRadius + holeRadius) / 2f, paint);
    }
}
