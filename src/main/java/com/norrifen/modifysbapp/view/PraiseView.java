package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.util.AttributeSet;

/** The like button of list rows: SparkButton, with its burst played under another name. */
public class PraiseView extends SparkButton {

    public PraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animatePraise() {
        playAnimation();
    }
}
