package com.norrifen.modifysbapp.photoview;

import android.widget.ImageView;

/**
 * 图片缩放（PhotoView 库的 attacher）：双击按 PhotoGestureListener 在中、大、小三档之间切换。
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
        setOnDoubleTapListener(new PhotoGestureListener(this));
    }
}
