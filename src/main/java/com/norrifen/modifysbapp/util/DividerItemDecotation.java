/*
 * Draws a divider taken from the theme's listDivider drawable between RecyclerView items. For
 * vertical lists it draws a horizontal strip under each item, and for horizontal lists a vertical
 * strip to the right of each item. getItemOffsets reserves exactly the drawable's intrinsic height
 * or width after each item, and onDraw paints the drawable into that gap, so both must use the
 * same dimension.
 */
package com.norrifen.modifysbapp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecotation extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS=new int[]{
            android.R.attr.listDivider
    };
    public static int HORIZONTAL=0;
    public static int VERTICAL=1;


    private Drawable divider;

    /**
     * Accepts only the current values of HORIZONTAL and VERTICAL and throws on any other int, so
     * after construction orientation holds one of them.
     */
    public void setOrientation(int orientation) {
        if(orientation!=HORIZONTAL && orientation!=VERTICAL){
            throw new IllegalArgumentException("invalite oriention");
        }
        this.orientation = orientation;
    }

    private int orientation;

    public DividerItemDecotation(Context context, int orientation) {
        // Reads listDivider from the context's theme; the TypedArray is recycled straight after,
        // and only the drawable is kept.
        final TypedArray ta=context.obtainStyledAttributes(ATTRS);
        divider=ta.getDrawable(0);
        ta.recycle();
        setOrientation(orientation);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // VERTICAL pairs with drawHorizontal because a vertical list needs horizontal lines
        // between its rows; any other orientation draws vertical strips.
        if(orientation==VERTICAL) {
            drawHorizontal(c, parent);
        }else{
            drawVertical(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(orientation==VERTICAL) {
            // Example: a divider 2px tall adds a 2px gap below each item and nothing on the other
            // sides, which is the space drawHorizontal fills.
            outRect.set(0,0,0,divider.getIntrinsicHeight());
        }else{
            outRect.set(0,0,divider.getIntrinsicWidth(),0);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount=parent.getChildCount();

        for(int i=0;i<childCount;i++){
            final View child=parent.getChildAt(i);
            final RecyclerView.LayoutParams params=(RecyclerView.LayoutParams) child.getLayoutParams();
            final int left=child.getLeft()-params.leftMargin;
            // The strip runs past the child's right margin by the divider's width, so it also
            // covers the corner where a vertical strip would meet it.
            final int right=child.getRight()+params.rightMargin+divider.getIntrinsicWidth();
            final int top=child.getBottom()+params.bottomMargin;
            final int bottom=top+divider.getIntrinsicHeight();
            divider.setBounds(left,top,right,bottom);
            divider.draw(c);
        }
    }
    private void drawVertical(Canvas c, RecyclerView parent) {
        // Every vertical strip spans the parent's padded height rather than the child's own
        // height, so short items still get a full-height line.
        final int top=parent.getPaddingTop();
        final int bottom=parent.getHeight()-parent.getPaddingBottom();
        final int childCount=parent.getChildCount();
        for(int i=0;i<childCount;i++){
            final View child=parent.getChildAt(i);
            final RecyclerView.LayoutParams params= (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left=child.getRight()+params.rightMargin;
            final int right=left+divider.getIntrinsicWidth();

            divider.setBounds(left,top,right,bottom);
            divider.draw(c);
        }
    }

}
