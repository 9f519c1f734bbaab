package com.norrifen.modifysbapp.view;

import android.content.Context;

/** RoundedCornersTransformation under the name some screens use. */
public class RoundCornerTransformation extends RoundedCornersTransformation {

    public RoundCornerTransformation(Context context) {
        super(context);
    }

    public RoundCornerTransformation(Context context, int radiusDp) {
        super(context, radiusDp);
    }
}
