/*
 * PagerAdapter base that reuses page views through a ViewRecycler, much like a ListView adapter:
 * subclasses implement createView and get a recycled view, or null, as convertView.
 * instantiateItem asks the recycler for a scrap view of the page's type and adds the built view to
 * the container; destroyItem removes the view and hands it back as scrap. The page's View itself
 * is the key object, so isViewFromObject compares by identity.
 */
package com.norrifen.modifysbapp.emoji;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * A view type equal to this value is neither taken from scrap nor put into it.
     */
    static final int INVALID_TYPE = -1;

    private final ViewRecycler viewRecycler;

    public RecyclingPagerAdapter() {
        this(new ViewRecycler());
    }

    RecyclingPagerAdapter(ViewRecycler viewRecycler) {
        this.viewRecycler = viewRecycler;
        // getViewTypeCount is called from the constructor, so an override runs before the
        // subclass's own fields are initialised and must not depend on them.
        viewRecycler.setViewTypeCount(getViewTypeCount());
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(final int position) {
        // All items share a single view type by default
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // Active views are moved to scrap before the pager asks for its items again.
        this.viewRecycler.scrapActiveViews();
        super.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        View recycledView = null;
        if (viewType != INVALID_TYPE) {
            recycledView = this.viewRecycler.getScrapView(position, viewType);
        }
        View view = createView(position, recycledView, container);
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        int viewType = getItemViewType(position);
        if (viewType != INVALID_TYPE) {
            this.viewRecycler.addScrapView(view, position, viewType);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public abstract View createView(int position, View convertView, ViewGroup container);

}
