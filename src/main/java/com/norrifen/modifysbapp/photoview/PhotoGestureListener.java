/*
 * Handles single and double taps on a zoomable photo by reading and changing the PhotoViewAttacher
 * it holds. A single tap inside the displayed image rectangle is reported as fractions of that
 * rectangle, and other taps go to the view-tap listener. A double tap steps the scale from below
 * medium up to medium, from medium up to maximum, and otherwise back to minimum, zooming around
 * the tap point.
 */
package com.norrifen.modifysbapp.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener {

    /**
     * While this is null, both tap handlers return false.
     */
    private PhotoViewAttacher attacher;


    public PhotoGestureListener(PhotoViewAttacher attacher) {

        setAttacher(attacher);
    }


    public void setAttacher(PhotoViewAttacher attacher) {

        this.attacher = attacher;
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {

        if (attacher == null)
            return false;

        ImageView imageView = attacher.getImageView();

        if (null != attacher.getOnPhotoTapListener()) {

            final RectF displayRect = attacher.getDisplayRect();

            if (null != displayRect) {

                final float x = event.getX(), y = event.getY();

                // Check to see if the user tapped on the photo

                if (displayRect.contains(x, y)) {

                    // Turns the tap into 0..1 fractions of the drawn image; for example, x=150 in
                    // a rect from 100 to 300 gives 0.25.
                    float xResult = (x - displayRect.left) / displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect.height();

                    attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);

                    return true;
                }
            }
        }

        // Reached when there is no photo listener, no display rect, or a tap outside it, and it
        // returns false even after the view listener runs.
        if (attacher.getOnViewTapListener() != null)
            attacher.getOnViewTapListener().onViewTap(imageView, event.getX(), event.getY());

        return false;
    }


    @Override
    public boolean onDoubleTap(MotionEvent ev) {

        if (attacher == null)
            return false;

        try {

            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // For example, with minimum 1, medium 1.75 and maximum 3, scale 1 goes to 1.75, scale
            // 2 goes to 3, and scale 3 goes back to 1.
            if (scale < attacher.getMediumScale())
                attacher.setScale(attacher.getMediumScale(), x, y, true);

            else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale())
                attacher.setScale(attacher.getMaximumScale(), x, y, true);

            else
                attacher.setScale(attacher.getMinimumScale(), x, y, true);

        } catch (ArrayIndexOutOfBoundsException e) {

            // ignored
        }

        // Returns true even when setScale threw ArrayIndexOutOfBoundsException, so a double tap is
        // always consumed once an attacher is set.
        return true;
    }


    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {

        return false;
    }
}
