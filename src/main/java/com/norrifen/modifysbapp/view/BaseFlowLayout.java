/*
 * Lays children out left to right and wraps to a new row whenever the next child, margins
 * included, would pass the width inside the padding. onMeasure runs that wrapping to size the view
 * as the widest row by the summed row heights, unless the parent gives an exact size. onLayout
 * repeats it to fill lines, lineHeights and lineWidths. It then places each row by the gravity
 * read from tag_gravity and stacks the rows downward. Both passes cast layout params to
 * MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.modifysbapp.R;

import java.util.ArrayList;
import java.util.List;

public class BaseFlowLayout extends ViewGroup{
    private static final String TAG = "FlowLayout";
    /**
     * Values of the tag_gravity attribute: rows align to the start, centre or end of the space
     * inside the padding, with start as the default.
     */
    private static final int ALIGN_START = -1;
    private static final int ALIGN_CENTER = 0;
    private static final int ALIGN_END = 1;

    /**
     * Rows from the last layout pass with their heights and widths, kept index for index so
     * subclasses can read them after layout.
     */
    protected List<List<View>> lines = new ArrayList<>();
    protected List<Integer> lineHeights = new ArrayList<>();
    protected List<Integer> lineWidths = new ArrayList<>();
    private List<View> currentLine = new ArrayList<>();
    private int gravity;
    public BaseFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.BaseFlowLayout);
        gravity = ta.getInt(R.styleable.BaseFlowLayout_tag_gravity,ALIGN_START);
        ta.recycle();
    }
    public BaseFlowLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public BaseFlowLayout(Context context) {
        this(context,null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        //wrap
        int lineWidth = 0,lineHeight = 0,width_result = 0,height_result = 0;
        int cCount = getChildCount();
        for(int i = 0;i < cCount;i++){
            View child = getChildAt(i);
            // A gone child takes no space, but if it is the last child the open row must still be
            // counted.
            if(child.getVisibility() == View.GONE){
                if(i == cCount -1){
                    width_result = Math.max(lineWidth,width_result);
                    height_result += lineHeight;
                }
                continue;
            }
            measureChild(child,widthMeasureSpec,heightMeasureSpec);
            // suppose all has margin
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int cHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Example with 300 px available: children 120, 120 and 100 wide, margins included, put
            // the first two in a 240-wide row. Then 340 > 300 starts a new row, so the widest row
            // is 240.
            if(lineWidth + cWidth > width - getPaddingLeft() - getPaddingRight()){
                width_result = Math.max(width_result,lineWidth);
                height_result += lineHeight;
                lineWidth = cWidth;
                lineHeight = cHeight;
            }else{
                lineHeight = Math.max(lineHeight,cHeight);
                lineWidth += cWidth;
            }
            if(i == cCount - 1){
                width_result = Math.max(lineWidth,width_result);
                height_result += lineHeight;
            }
        }
        //Non-exact
        int measureWidth,measureHeight;
        // Only an exact spec is taken as given; otherwise the size is the content plus padding.
        measureWidth = widthMode == MeasureSpec.EXACTLY ? width : width_result + getPaddingLeft() + getPaddingRight();
        measureHeight = heightMode == MeasureSpec.EXACTLY ? height : height_result + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(measureWidth,measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row lists are rebuilt on every layout so rows from an earlier pass don't pile up.
        lines.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();
        int width = getWidth();
        int lineWidth = 0,lineHeight = 0;
        int cCount = getChildCount();
        //measure width add every line children to list
        for(int i=0;i<cCount;i++){
            View child = getChildAt(i);
            if(child.getVisibility() == View.GONE){
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            // Same wrap test as onMeasure. A child too wide even for an empty row first closes an
            // empty, zero-height row, then takes a row of its own.
            if(cWidth + lineWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft() - getPaddingRight()){
                lineHeights.add(lineHeight);
                lines.add(currentLine);
                lineWidths.add(lineWidth);
                lineWidth = 0;
                lineHeight = cHeight + lp.topMargin + lp.bottomMargin;
                currentLine = new ArrayList<>();
            }
            lineWidth += cWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight,cHeight+lp.topMargin+lp.bottomMargin);
            currentLine.add(child);
        }

        //last
        lineHeights.add(lineHeight);
        // The loop closes a row only when the next child overflows, so the final open row is added
        // here.
        lineWidths.add(lineWidth);
        lines.add(currentLine);
        //children position
        int left = getPaddingLeft(),top = getPaddingTop();
        int lineNum = lines.size();
        int i = 0,j =0;
        for (i = 0;i < lineNum; i++){
            currentLine = lines.get(i);
            lineHeight = lineHeights.get(i);
            lineWidth = lineWidths.get(i);
            //gravity
            switch (gravity){
                case ALIGN_START:
                    left = getPaddingLeft();
                    break;
                // Example: a width of 400, padding of 20 on each side and a 240-wide row give a
                // centred left of (360 - 240) / 2 + 20 = 80. The same row aligned to the end
                // starts at 400 - 240 - 20 = 140.
                case ALIGN_CENTER:
                    left = (width - getPaddingLeft() - getPaddingRight() - lineWidth) / 2 + getPaddingLeft();
                    break;
                case ALIGN_END:
                    left = width - lineWidth - getPaddingRight();
                    break;
            }
            for(j = 0;j < currentLine.size();j++){
                View child = currentLine.get(j);
                if(child.getVisibility() == View.GONE){
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc,tc,rc,bc);
                // Advances past the child and both its margins, matching the width counted for the
                // row.
                left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }
            // Each row is as tall as its tallest child plus margins.
            top += lineHeight;
        }
    }

    /**
     * Returning MarginLayoutParams from all three factories is what makes the casts in onMeasure
     * and onLayout hold.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(),attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT,MarginLayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
