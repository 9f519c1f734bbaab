/*
 * Stand-in for Umeng share's UMImage (outside share SDK): a share thumbnail given by URL or by
 * drawable. Android's text share carries no picture, so the stand-in keeps nothing of it.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
