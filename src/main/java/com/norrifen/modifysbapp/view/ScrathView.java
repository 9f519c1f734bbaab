/*
 * Implements a scratch card: an opaque mask bitmap, filled with a color and optionally a watermark
 * image, covers the view, and finger strokes erase it by drawing with a CLEAR transfer mode. Each
 * erased segment starts a background task that counts fully transparent pixels; once their share
 * reaches clearPercent, the ClearListener's onCleared is called, at most once. The listener also
 * decides through canScratch whether touches erase at all, so with no listener set the view does
 * not scratch. The mask is rebuilt at every size change, which drops earlier scratches.
 */
package com.norrifen.modifysbapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.norrifen.modifysbapp.R;

public class ScrathView extends View {

    /**
     * Created in createMaskBitmap at each size change; onDraw draws it, and erasing paints into it
     * through scratchCanvas.
     */
    private Bitmap scratchBitmap;
    private Canvas scratchCanvas;
    private int maskColor;
    private BitmapDrawable waterMask;
    private float eraserSize;
    private Paint bitmapPaint;
    private Paint maskPaint;
    private Paint erasePaint;
    private Path erasePath;
    private float lastX;
    private float lastY;
    /**
     * Minimum finger movement in pixels, on either axis, before a new segment is erased.
     */
    private int touchSlop;
    private ClearListener clearListener;
    /**
     * Set once the clear threshold is first reached, so onCleared fires only once.
     */
    private boolean cleared = false;
    private static final int DEFAULT_MASK_COLOR = 0xFFCCCCCC;
    private static final float DEFAULT_ERASER_SIZE = 80.0F;
    private int maxProgress = 100;  //最大进度
    private int progress = 0;    //当前进度
    private int clearPercent = 25;  //判定为已刮开的百分比

    /**
     * Set on ACTION_DOWN and on every event, so ACTION_UP can tell a tap without movement from a
     * drag.
     */
    PointF downPoint = new PointF();
    PointF currentPoint = new PointF();

    public ScrathView(Context context) {
        super(context);
        // Without an AttributeSet only theme values or the defaults below apply.
        TypedArray typedArray = context.obtainStyledAttributes(R.styleable.ScrathView);
        initFromAttributes(typedArray);
    }

    public ScrathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrathView);
        initFromAttributes(typedArray);
    }

    public ScrathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrathView, defStyle, 0);
        initFromAttributes(typedArray);

    }

    @SuppressLint("NewApi")
    public ScrathView(Context context, AttributeSet attrs, int defStyle, int styleAttrs) {
        super(context, attrs, defStyle, styleAttrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrathView, defStyle, styleAttrs);
        initFromAttributes(typedArray);
    }

    private void initFromAttributes(TypedArray typedArray) {
        this.maskColor = typedArray.getColor(R.styleable.ScrathView_scratch_mask_color, DEFAULT_MASK_COLOR);
        this.eraserSize = typedArray.getFloat(R.styleable.ScrathView_scratch_eraser_size, DEFAULT_ERASER_SIZE);
        // -1 stands for no watermark; setWaterMask turns it into a null drawable.
        int waterMaskId = typedArray.getResourceId(R.styleable.ScrathView_scratch_watermark, -1);
        this.maxProgress = typedArray.getInt(R.styleable.ScrathView_scratch_max_progress,100);//最大进度
        typedArray.recycle();

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        setMaskColor(maskColor);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        setWaterMask(waterMaskId);
        erasePaint = new Paint();
        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);
        // CLEAR makes every pixel under the stroke fully transparent, which is the 0 value that
        // checkCleared counts.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        // Round caps make consecutive short segments join without gaps.
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        setEraserSize(eraserSize);
        erasePath = new Path();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Erased pixels are transparent, so whatever is drawn behind this view shows through them.
        canvas.drawBitmap(scratchBitmap, 0, 0, bitmapPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new, fully covered mask replaces the old one, so earlier scratches are lost on resize.
        createMaskBitmap(w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For AT_MOST and UNSPECIFIED measureSize returns 0, since min(0, size) is 0, so
        // wrap_content measures as zero.
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, or when canScratch is false, events go to the default View handling.
        if (clearListener != null && clearListener.canScratch()) {

            currentPoint.x = event.getX();
            currentPoint.y = event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downPoint.x = event.getX();
                downPoint.y = event.getY();
                // Stops a scrolling parent from taking the gesture while the user scratches.
                getParent().requestDisallowInterceptTouchEvent(true);
                startErase(event.getX(), event.getY());
                invalidate();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                getParent().requestDisallowInterceptTouchEvent(true);
                continueErase(event.getX(), event.getY());
                invalidate();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                getParent().requestDisallowInterceptTouchEvent(false);
                // Exact equality means the finger never moved; the path is then dropped. A drag's
                // UP falls through to the default handling.
                if (downPoint.x == currentPoint.x && downPoint.y == currentPoint.y) {
                    resetPath();
                    invalidate();
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void createMaskBitmap(int width, int height) {
        scratchBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        scratchCanvas = new Canvas(scratchBitmap);
        Rect rcBmp = new Rect(0, 0, width, height);
        scratchCanvas.drawRect(rcBmp, maskPaint);
        if (waterMask != null) {
            Rect rcBound = new Rect(rcBmp);
            waterMask.setBounds(rcBound);
            waterMask.draw(scratchCanvas);
        }
    }

    private int measureSize(int measureSpec) {
        int size = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int measuredSize = MeasureSpec.getSize(measureSpec);
        if(mode == MeasureSpec.EXACTLY) {
            size = measureSpec;
        } else {
            size = 0;
            if(mode == MeasureSpec.AT_MOST) {
                size = Math.min(size, measuredSize);
            }
        }
        return size;
    }

    private void startErase(float x, float y) {
        erasePath.reset();
        erasePath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void continueErase(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Small moves are skipped without updating lastX and lastY, so they add up. With a slop of
        // 8, a move of 5 px on both axes is skipped, and the next event is measured from the same
        // starting point.
        if (dx >= touchSlop || dy >= touchSlop) {
            lastX = x;
            lastY = y;
            erasePath.lineTo(x, y);
            // Only the segment from the last point to this one is drawn, then the path restarts at
            // the new point, so each draw covers just the new part.
            scratchCanvas.drawPath(erasePath, erasePaint);
            // Starts a new background count after every drawn segment.
            checkCleared();
            erasePath.reset();
            erasePath.moveTo(lastX,lastY);
        }
    }

    private void resetPath() {
        lastX = 0;
        lastY = 0;
        erasePath.reset();
    }

    public void setMaskColor(int color) {
        this.maskPaint.setColor(color);
    }

    public void setWaterMask(int drawableId) {
        // The watermark is drawn only inside createMaskBitmap, so a change shows at the next size
        // change; setMaskColor behaves the same way.
        if(drawableId == -1) {
            this.waterMask = null;
        } else {
            Bitmap bmpMask = BitmapFactory.decodeResource(this.getResources(), drawableId);
            waterMask = new BitmapDrawable(bmpMask);
        }
    }

    public void setEraserSize(float size) {
        // Applies to strokes drawn from then on; existing erased areas keep their width.
        erasePaint.setStrokeWidth(size);
    }

    // 在后台统计透明像素的比例，超过阈值即视为已刮开
    private void checkCleared() {
        // The size is read on the UI thread and passed to the task as its parameters.
        final int totalWidth = getWidth();
        final int totalHeight = getHeight();

        new AsyncTask() {
            protected Boolean isClearedEnough(Integer... point) {
                boolean isClear = false;
                int width = point[0];
                int height = point[1];
                int[] mPixels = new int[width * height];
                scratchBitmap.getPixels(mPixels, 0, width, 0, 0, width, height);
                float perc = 0;
                int percent = 0;
                int total = width * height;
                for (int i = 0; i < total; i++) {
                    // A pixel counts as cleared only when all four channels are 0, exactly what
                    // the CLEAR paint leaves.
                    if (mPixels[i] == 0)
                        perc++;
                }
                if (perc >= 0 && total > 0) {
                    // Example: a 400 x 300 view has 120000 pixels; 30000 cleared gives 25 percent,
                    // which meets clearPercent of 25.
                    percent = Math.round(100 * perc / total);
                    // Runs inside doInBackground, so the listener gets onScratchStart on a worker
                    // thread, again on each later check that reaches 1 percent.
                    if (percent >= 1 && clearListener != null) {
                        clearListener.onScratchStart();
                    }
                }
                if (percent >= clearPercent) {
                    isClear = true;
                }
                return isClear;
            }

            protected Object doInBackground(Object[] point) {
                return isClearedEnough((Integer[]) point);
            }

            // onPostExecute runs on the UI thread, so onCleared is delivered there.
            protected void onPostExecute(Object isClear) {
                handleResult((Boolean) isClear);
            }

            protected void handleResult(Boolean isClear) {
                super.onPostExecute(isClear);
                if (isClear && !cleared) {
                    cleared = true;
                    if (clearListener != null) {
                        clearListener.onCleared(ScrathView.this);
                    }
                }
            }
        }.execute(new Integer[]{totalWidth, totalHeight});
    }

    public ClearListener getClearListener() {
        return clearListener;
    }

    public void setClearListener(ClearListener clearListener) {
        this.clearListener = clearListener;
    }

    /**
     * canScratch gates touch handling, onScratchStart comes from the background count, and
     * onCleared comes once with this view as the argument.
     */
    public interface ClearListener {
        boolean canScratch();
        void onScratchStart();
        void onScratchEnd();
        void onCleared(View view);
    }

}
