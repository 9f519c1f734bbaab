/*
 * Keeps scrap page views in SparseArrays keyed by position, one array per view type, so a page can
 * often get back the very view it had before. setViewTypeCount must run before any other method,
 * since it creates the arrays. getScrapView and addScrapView move single views out of and into
 * scrap, while scrapActiveViews moves every entry of the active arrays into scrap and then trims
 * each heap to the active array's length.
 */
package com.norrifen.modifysbapp.emoji;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class ViewRecycler {
    //view集合
    private View[] activeViews = new View[0];
    //view的类型
    private int[] activeViewTypes = new int[0];
    private SparseArray<View> singleTypeScrap;
    private SparseArray<View>[] typedScrapViews;
    private int viewTypeCount;

    /**
     * Prefers the view stored under the same position, else takes the one with the highest key,
     * since SparseArray keeps keys in ascending order. With keys {0, 3}, asking for 3 returns that
     * view, and asking for 5 also returns the view at key 3. The view returned is always removed,
     * so it can't be given out twice; an empty heap gives null.
     */
    static View retrieveFromScrap(SparseArray<View> scrapViews, int position) {
        int size = scrapViews.size();
        if (size > 0) {
            for(int i = 0; i < size; i++) {
                int key = scrapViews.keyAt(i);
                View view = scrapViews.get(key);
                if(key == position) {
                    scrapViews.remove(key);
                    return view;
                }
            }
            int index = size - 1;
            View r = scrapViews.valueAt(index);
            scrapViews.remove(scrapViews.keyAt(index));
            return r;
        }
        return null;
    }

    public void setViewTypeCount(int viewTypeCount) {
        // At least one type is needed, because slot 0 becomes the single-type heap.
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        // Java forbids generic array creation, so a raw array is used here as an unchecked
        // conversion.
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray();
        }
        this.viewTypeCount = viewTypeCount;
        this.singleTypeScrap = scrapViews[0];
        this.typedScrapViews = scrapViews;
    }

    protected boolean shouldRecycleViewType(int viewType) {
        // Negative types, including INVALID_TYPE, are skipped by scrapActiveViews.
        return viewType >= 0;
    }

    View getScrapView(int position, int viewType) {
        // With one type, the viewType argument is ignored; with several, a type out of range gets
        // no reuse.
        if (viewTypeCount == 1) {
            return retrieveFromScrap(singleTypeScrap, position);
        } else if (viewType >= 0 && viewType < typedScrapViews.length) {
            return retrieveFromScrap(typedScrapViews[viewType], position);
        }
        return null;
    }

    void addScrapView(View scrap, int position, int viewType) {
        if (viewTypeCount == 1) {
            // A view already stored for the same position and type is replaced. With several
            // types, viewType must be in range, or the array access throws.
            singleTypeScrap.put(position, scrap);
        } else {
            typedScrapViews[viewType].put(position, scrap);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The delegate is cleared so that accessibility handling set up for the old page is
            // not carried into its next use.
            scrap.setAccessibilityDelegate(null);
        }
    }

    void scrapActiveViews() {
        final View[] activeViews = this.activeViews;
        final int[] activeViewTypes = this.activeViewTypes;
        final boolean multipleScraps = viewTypeCount > 1;

        SparseArray<View> scrapViews = singleTypeScrap;
        // Unlike addScrapView, this uses the array index i as the scrap key, not a page position.
        for (int i = activeViews.length - 1; i >= 0; i--) {
            final View victim = activeViews[i];
            if (victim != null) {
                int whichScrap = activeViewTypes[i];
                // The slot is cleared before the type check, so even a view that isn't recycled
                // leaves the active arrays.
                activeViews[i] = null;
                activeViewTypes[i] = -1;
                //viewType 小于0 不回收
                if (!shouldRecycleViewType(whichScrap)) {
                    continue;
                }

                // With one type, singleTypeScrap stays in use for every view.
                if (multipleScraps) {
                    scrapViews = typedScrapViews[whichScrap];
                }

                //放入缓存
                scrapViews.put(i, victim);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    victim.setAccessibilityDelegate(null);
                }
            }
        }
        //瘦身
        trimScrapViews();
    }

    /**
     * Makes sure that the size of the scrap heaps is at most equal the size of the active view
     * array.
     */
    private void trimScrapViews() {
        // Example: 5 scrap views and 3 active slots give an excess of 2, so the two entries with
        // the highest keys are removed. With no excess, the inner loop doesn't run.
        final int activeViewCount = activeViews.length;
        final int typeCount = viewTypeCount;
        final SparseArray<View>[] typedViews = typedScrapViews;
        for (int i = 0; i < typeCount; i++) {
            SparseArray<View> scrap = typedViews[i];

            int scrapCount = scrap.size();
            int excess = scrapCount - activeViewCount;
            for (int j = scrapCount - 1, s = 0; s < excess; j--, s++) {
                scrap.remove(scrap.keyAt(j));
            }
        }

    }


}
