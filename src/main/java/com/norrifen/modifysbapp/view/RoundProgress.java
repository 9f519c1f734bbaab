/*
 * Draws a circular progress ring: a full circle in one color, then an arc in a second color that
 * covers progress/max of the circle, starting at the top and running clockwise. Stroke width, max
 * and both colors come from the roundProgress XML attributes or their defaults, and the setters
 * change them later. Only setProgress asks for a redraw itself; the other setters take effect at
 * the next draw.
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

public class RoundProgress extends View {
	
	private Paint paint;
	private int roundColor;
	private int progressColor;
	private float roundWidth;
	private int max;
	private int progress;

	public RoundProgress(Context context) {
		this(context, null);
	}
	
	public RoundProgress(Context context,AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public RoundProgress(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.roundProgress);
		// Defaults when the attribute is absent: stroke width 5 px and max 100.
		roundWidth=typedArray.getDimension(R.styleable.roundProgress_round_width, 5);
		max = typedArray.getInt(R.styleable.roundProgress_round_max, 100);
		roundColor=typedArray.getColor(R.styleable.roundProgress_round_color, Color.parseColor("#88ffffff"));
		progressColor=typedArray.getColor(R.styleable.roundProgress_round_progress_color, Color.parseColor("#10fdef"));
		typedArray.recycle();
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centre = getWidth()/2; //获取圆心的x坐标
		// Pulling the radius in by half the stroke keeps the whole ring inside the width; e.g.
		// width 200 and stroke 10 give centre 100 and radius 95. The y centre reuses the x value.
		int radius = (int) (centre - roundWidth/2); //圆环的半径
		paint=new Paint();
		paint.setColor(roundColor);  //设置圆环的颜色
		paint.setAntiAlias(true);  //消除锯齿
		paint.setStrokeWidth(roundWidth); //设置圆环的宽度
		paint.setStyle(Paint.Style.STROKE);  //设置空心
		canvas.drawCircle(centre, centre, radius, paint);  //画出圆环
		RectF oval=new RectF(centre-radius, centre-radius, centre+radius, centre+radius); //用于定义的圆弧边界的矩形
		// The sweep uses integer math: progress 25 of max 100 gives 25*360/100 = 90 degrees, a
		// quarter ring. A max of 0 draws no arc instead of dividing by zero.
		paint.setColor(progressColor); //设置进度的颜色
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		//从顶部开始顺时针画出进度
		canvas.drawArc(oval, -90, max == 0 ? 0 : progress*360/max, false, paint);
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public synchronized int getProgress(){
		return progress;
	}
	
	/**
	 * Negative values throw, and values above max are clamped, e.g. 150 with max 100 stores 100.
	 * postInvalidate schedules the redraw and may be called from a non-UI thread.
	 */
	public synchronized void setProgress(int progress){
		if(progress<0){
			throw new IllegalArgumentException("progress not less than 0");
		}
		if(progress>max){
			progress=max;
		}
		if(progress<=max){
			this.progress = progress;
			postInvalidate();
		}
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * Neither clamps the stored progress nor redraws; only the next draw and later setProgress
	 * calls see the new max. Zero is allowed and makes the arc empty.
	 */
	public void setMax(int max) {
		if(max<0){
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public int getRoundColor() {
		return roundColor;
	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
	}

	public int getProgressColor() {
		return progressColor;
	}

	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
	}

}
