/*
 * Lets a TextView react to taps on its ClickableSpans. A press is hit-tested to a character
 * offset; the spans there are kept, and the first one's text is selected and covered by a
 * background span. A release repeats the hit-test and fires that span's click only if the finger
 * is still inside its range, then clears the highlight and selection. clickableSpans and
 * highlightSpan carry this state from press to release, and every event is finally handed to
 * Touch.onTouchEvent so scrolling keeps working.
 */
package com.norrifen.modifysbapp.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;

/**
 * 描述: 该类来实现TextView中点击ClickableSpan响应的点击事件,点击其他区域可以继续相应TextView的点击事件
 */
public class ClickableSpanMovement extends BaseMovementMethod {

    public static final int TRANSPARENT_COLOR = R.color.transprent;

    private int pressedBackground;
    private int normalBackground;

    private boolean enabled = true; //是否可用

    /**
     * Filled on press and read again on release, so release handling relies on a press having set
     * it first.
     */
    private ClickableSpan[] clickableSpans;
    private BackgroundColorSpan highlightSpan;


    public ClickableSpanMovement() {
        super();

        //正常情况下的背景色
        normalBackground = TRANSPARENT_COLOR;
        //按下时背景色
        pressedBackground = TRANSPARENT_COLOR;
    }

    public ClickableSpanMovement(int highlightColor) {
        super();

        pressedBackground = highlightColor;
        normalBackground = TRANSPARENT_COLOR;
    }

    public ClickableSpanMovement(int normalBg,
                                 int highlightBg) {

        super();

        normalBackground = normalBg;
        pressedBackground = highlightBg;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onTouchEvent(TextView widget,
                                Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        //按下事件
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point from view coordinates to layout coordinates by removing
            // padding and adding the current scroll, so a tap still hits the right character after
            // the text has scrolled.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            // Finds the line under the point, then the character offset nearest x on that line;
            // getSpans(off, off) then returns every ClickableSpan covering that offset.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            clickableSpans = buffer.getSpans(off, off, ClickableSpan.class);

            if (clickableSpans.length > 0) {

                setEnabled(false);

                // When spans overlap only the first one found is used; its range is selected and
                // covered by a background span of color 0, which a release or cancel removes
                // again.
                Selection.setSelection(buffer,
                        buffer.getSpanStart(clickableSpans[0]),
                        buffer.getSpanEnd(clickableSpans[0]));
                //修改TextView的背景色
                highlightSpan = new BackgroundColorSpan(0);
                buffer.setSpan(highlightSpan,
                        buffer.getSpanStart(clickableSpans[0]),
                        buffer.getSpanEnd(clickableSpans[0]),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                setEnabled(true);
                widget.setBackgroundResource(normalBackground);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

            if (clickableSpans.length > 0) {
                // Both ends are inclusive, so a release on the character just after the span still
                // clicks; moving off the span before release skips the click but still clears the
                // highlight and selection.
                if (buffer.getSpanStart(clickableSpans[0]) <= off
                        && off <= buffer.getSpanEnd(clickableSpans[0])) {
                    clickableSpans[0].onClick(widget);
                }
                //item处理后，移除背景色
                if (highlightSpan != null) {
                    buffer.removeSpan(highlightSpan);
                }
            }
            Selection.removeSelection(buffer);
            widget.setBackgroundResource(TRANSPARENT_COLOR);

        } else if (action == MotionEvent.ACTION_MOVE) {

        } else {
            // Any other action, such as a cancel, drops the highlight without firing a click.
            if (highlightSpan != null) { //移除背景
                buffer.removeSpan(highlightSpan);
            }
            widget.setBackgroundResource(TRANSPARENT_COLOR);
        }

        // The return value is what Touch reports for scrolling, not whether a span was clicked.
        return Touch.onTouchEvent(widget, buffer, event);
    }

}
