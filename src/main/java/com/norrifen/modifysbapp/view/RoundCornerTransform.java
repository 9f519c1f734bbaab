package com.norrifen.modifysbapp.view;

import android.content.Context;

/** RoundedCornersTransformation under the name some screens use. */
public class RoundCornerTransform extends RoundedCornersTransformation {

    public RoundCornerTransform(Context context) {
        super(context);
    }

    public RoundCornerTransform(Context context, int radiusDp) {
        super(context, radiusDp);
    }
}
