package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.util.AttributeSet;

/** GridHorizontalScrollView under the name GameCollectionActivity uses. */
public class GridHorizontalScrollView_game extends GridHorizontalScrollView {

    public GridHorizontalScrollView_game(Context context) {
        super(context);
    }

    public GridHorizontalScrollView_game(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
