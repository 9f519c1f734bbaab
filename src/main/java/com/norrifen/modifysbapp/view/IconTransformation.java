package com.norrifen.modifysbapp.view;

import android.content.Context;

/** RoundedCornersTransformation under the name some screens use. */
public class IconTransformation extends RoundedCornersTransformation {

    public IconTransformation(Context context) {
        super(context);
    }

    public IconTransformation(Context context, int radiusDp) {
        super(context, radiusDp);
    }
}
