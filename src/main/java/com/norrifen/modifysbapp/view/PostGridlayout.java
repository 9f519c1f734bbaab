package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.model.ImageInfo;

import java.util.List;

/**
 * Picture grid of a post or reply: up to nine square thumbnails, three to a row (two to a row for
 * four pictures, one larger cell for a single picture). Tapping a picture reports its position.
 */
public class PostGridlayout extends ViewGroup {

    private static final int MAX_IMAGES = 9;

    private final int gap;
    private int columns = 3;
    private OnItemClickListener itemClickListener;

    public PostGridlayout(Context context) {
        this(context, null);
    }

    public PostGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setImagesData(List<ImageInfo> images) {
        removeAllViews();
        int count = images == null ? 0 : Math.min(images.size(), MAX_IMAGES);
        columns = count == 1 ? 1 : count == 4 ? 2 : 3;
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            addView(imageView);
            Glide.with(getContext()).load(images.get(i).getUrl()).into(imageView);
        }
        requestLayout();
    }

    public void setMonItemClickListerner(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Side of a cell; a single picture takes two thirds of the width. */
    private int cellSize(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (columns == 1) {
            return available * 2 / 3;
        }
        return (available - 2 * gap) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int count = getChildCount();
        int childSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        int rows = (count + columns - 1) / columns;
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % columns) * (cell + gap);
            int top = getPaddingTop() + (i / columns) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
