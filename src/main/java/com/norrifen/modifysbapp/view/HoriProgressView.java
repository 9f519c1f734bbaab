/*
 * Draws a horizontal progress bar as a rounded rectangle filled from the left by progress over
 * maxProgress. The colour comes from the hori_progress_color attribute or setProgressColor, and
 * onMeasure stores the width and height that onDraw reuses.
 */
package com.norrifen.modifysbapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norrifen.modifysbapp.R;

public class HoriProgressView extends View {
    private float progress;// 进度
    private int progressColor;// 进度颜色
    private int measuredWidth;
    private int measuredHeight;

    // 进度条最大值
    private float maxProgress = 100;

    public HoriProgressView(Context context) {
        this(context, null);
    }

    public HoriProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoriProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // When hori_progress_color is unset, the
        // built-in default color is used.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.horiProgressView);
        // 进度颜色
        progressColor = typedArray.getColor(R.styleable.horiProgressView_hori_progress_color, Color.parseColor("#f98d40"));
        typedArray.recycle();
    }

    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setColor(progressColor);
        // 填满
        paint.setStyle(Paint.Style.FILL);

        //圆角半径
        int roundAngle = measuredHeight / 2;
        // Progress 40 of 100 on a 300 px wide view fills 120 px; with height 20 the radius of 10
        // rounds both ends fully.
        float ratio = progress / maxProgress;

        canvas.drawRoundRect(new RectF(0, 0, ratio * measuredWidth, measuredHeight), roundAngle, roundAngle, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthVal = MeasureSpec.getSize(widthMeasureSpec);
        int heightVal = MeasureSpec.getSize(heightMeasureSpec);

        // UNSPECIFIED width gives 0, so nothing is drawn.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = widthVal;
        } else {
            measuredWidth = 0;
        }

        // Height defaults to 10 dp unless the parent fixes it exactly.
        if (heightMode == MeasureSpec.AT_MOST
                || heightMode == MeasureSpec.UNSPECIFIED) {
            measuredHeight = dpToPx(10);
        } else {
            measuredHeight = heightVal;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * 设置当前进度，超过最大值时取最大值
     */
    public void setProgress(float value) {
        // Values below the maximum, negatives included, are kept as given.
        progress = value > maxProgress ? maxProgress : value;
        invalidate();
    }

    public int getProgressColor() {
        return progressColor;
    }

    /**
     * Does not invalidate, so the new colour shows on the next draw.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    /**
     * Rounds half away from zero: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density
                + (dp >= 0 ? 0.5f : -0.5f));
    }

}
