package com.norrifen.modifysbapp.view;

import android.content.Context;

/** RoundedCornersTransformation under the name some screens use. */
public class GlideRoundTransform extends RoundedCornersTransformation {

    public GlideRoundTransform(Context context) {
        super(context);
    }

    public GlideRoundTransform(Context context, int radiusDp) {
        super(context, radiusDp);
    }
}
