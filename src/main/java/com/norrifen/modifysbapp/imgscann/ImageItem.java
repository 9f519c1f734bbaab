package com.norrifen.modifysbapp.imgscann;

import android.graphics.Bitmap;

import com.norrifen.modifysbapp.util.BitmapUtils;

/**
 * One picture on the device, as the picker lists it and ListViewUtil.selectedImages holds it.
 */
public class ImageItem {
    public String imagePath;
    private Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    /** A small copy of the picture for the grids, decoded once. */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = BitmapUtils.loadBitmapSmall(imagePath);
        }
        return bitmap;
    }
}
