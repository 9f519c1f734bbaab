/*
 * Supplies one GridView page per inner list of EmojiItem to a ViewPager, through
 * RecyclingPagerAdapter's createView, which may hand back a recycled view. Each bind builds an
 * EmojiGridAdapter with the current item size and routes taps to the EmojiSelectListener: the last
 * cell counts as delete and every other cell as a selection. setColumns stores a new size and
 * makes every existing page rebuild, through the refreshCount countdown in notifyDataSetChanged
 * and getItemPosition.
 */
package com.norrifen.modifysbapp.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norrifen.modifysbapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情分页视图的Adapter
 *
 */
public class EmojiViewPagerAdapter extends RecyclingPagerAdapter {

    private EmojiSelectListener listener;
    /**
     * The empty initial list is replaced by the constructor's argument, so getCount follows the
     * caller's list itself.
     */
    private List<List<EmojiItem>> rawData = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Pixel size handed to each new EmojiGridAdapter; replaced by setColumns.
     */
    private int itemSize;

    //刷新后仍需返回POSITION_NONE的页数
    private int refreshCount = 0;

    public EmojiViewPagerAdapter(Context context, List<List<EmojiItem>> rawData, int itemSize,
                                 EmojiSelectListener listener) {
        inflater = LayoutInflater.from(context);
        this.rawData = rawData;
        this.itemSize = itemSize;
        this.listener = listener;
    }

    /**
     * Stores the new item size and triggers a rebuild of every existing page.
     */
    public void setColumns(int itemSize) {
        this.itemSize = itemSize;
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(int position, View view, ViewGroup pContainer) {
        GridHolder holder;

        if (view == null) {
            // Inflating with a null parent drops the root layout params from the XML, which is the
            // inflation the lint suppression above covers.
            view = inflater.inflate(R.layout.emoji_gridview, null);
            holder = new GridHolder(view);
            view.setTag(holder);
        } else {
            holder = (GridHolder) view.getTag();
        }

        // A new grid adapter is built on every bind, so recycled views pick up the current
        // item size.
        final EmojiGridAdapter adapter = new EmojiGridAdapter(pContainer.getContext(), rawData.get(position), itemSize);
        holder.gridView.setAdapter(adapter);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The last cell is the delete cell that the layouts' buildPage appends; all
                    // other cells, blank padding included, go to onEmojiSelected.
                    if (position == adapter.getCount() - 1) {
                        listener.onDeleteClick();
                    } else {
                        listener.onEmojiSelected((EmojiItem) adapter.getItem(position));
                    }
                }
            }
        });

        adapter.notifyDataSetChanged();

        return view;
    }

    @Override
    public int getCount() {
        return rawData.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // The next getCount() calls to getItemPosition return POSITION_NONE, so ViewPager destroys
        // and rebuilds those pages with the new item size. Later calls defer to the superclass.
        refreshCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (refreshCount > 0) {
            refreshCount --;
            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }

    /**
     * Stored in the page view's tag, so a recycled view skips the findViewById lookup.
     */
    static class GridHolder {
        GridView gridView;

        public GridHolder(View pContainerView) {
            gridView = (GridView) pContainerView.findViewById(R.id.emoji_gridview);
        }
    }

    /**
     * 表情选择监听器
     */
    public interface EmojiSelectListener {

        /**
         * 表情项选择的回调接口
         * @param pEmojiItem 所选择的表情项
         */
        void onEmojiSelected(EmojiItem pEmojiItem);

        /**
         * 点击表情上的删除按钮时回调
         */
        void onDeleteClick();
    }
}
