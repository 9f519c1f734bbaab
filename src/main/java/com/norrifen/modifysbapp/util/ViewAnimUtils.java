/*
 * Starts view animations. XML animations loaded by resource ID get a linear interpolator, which
 * replaces any set in the XML, plus an optional duration and listener; translations are built in
 * code. TranslateAnimation takes fromX, toX, fromY, toY, so translateOnce and startLoopTranslate
 * reorder their x1, y1, x2, y2 arguments, while translateWithFill already takes x1, x2, y1, y2.
 * Among the translations, only slideAndSnap changes the view's real layout position; the others
 * change only where it is drawn.
 */
package com.norrifen.modifysbapp.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

public class ViewAnimUtils {

  public static void startAnimation(View view, int animID) {
    LinearInterpolator lip = new LinearInterpolator();
    Animation am = AnimationUtils.loadAnimation(view.getContext(), animID);
    am.setInterpolator(lip);
    view.startAnimation(am);
  }

  public static void startAnimationWithDuration(View view, int animID, int duration) {
    LinearInterpolator lip = new LinearInterpolator();
    Animation am = AnimationUtils.loadAnimation(view.getContext(), animID);
    am.setInterpolator(lip);
    am.setDuration(duration);
    view.startAnimation(am);
  }

  public static void startAnimationWithListener(View view, int animID, int duration,
      Animation.AnimationListener listener) {

    // A null view is skipped here, whereas the other methods would throw on one.
    if (view != null) {
      LinearInterpolator lip = new LinearInterpolator();
      Animation am = AnimationUtils.loadAnimation(view.getContext(), animID);
      am.setInterpolator(lip);
      am.setAnimationListener(listener);
      am.setDuration(duration);
      view.startAnimation(am);
    }

  }

  public static void hideView(View view) {
    // The current animation is cleared before hiding, so it no longer stays attached to the view.
    view.clearAnimation();
    view.setVisibility(View.GONE);
  }

  public static void translateOnce(View v, int duration, float x1, float y1, float x2, float y2) {
    TranslateAnimation translate;
    translate = new TranslateAnimation(x1, x2, y1, y2);
    translate.setInterpolator(new LinearInterpolator());
    translate.setDuration(duration);

    v.startAnimation(translate);
  }

  public static void startLoopTranslate(View v, float x1, float y1, float x2, float y2) {
    ViewUtil.setVisibility(View.VISIBLE, v);
    TranslateAnimation translate;
    translate = new TranslateAnimation(x1, x2, y1, y2);
    translate.setInterpolator(new LinearInterpolator());
    // Reverse mode with the largest repeat count makes the view swing back and forth, 2000 ms each
    // way, until the animation is cleared.
    translate.setRepeatCount(Integer.MAX_VALUE);
    translate.setRepeatMode(TranslateAnimation.REVERSE);
    translate.setDuration(2000);

    v.startAnimation(translate);
  }

  public static void slideAndSnap(final View view, final float pixelstomovex, final float leftorright,
      final int pos) {
    TranslateAnimation snap = new TranslateAnimation(pixelstomovex, leftorright, 0, 0);
    snap.setInterpolator(new OvershootInterpolator());
    snap.setDuration(300);
    snap.setStartOffset(0);
    snap.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {

        // The cast covers only the sum, which is then multiplied: pixelstomovex 10, leftorright
        // 40.7 and pos 1 give (int) 50.7 = 50 times 2, so left moves 100 px.
        int left = view.getLeft() + (int) (leftorright + pixelstomovex) * (pos + 1);
        int top = view.getTop();
        int width = view.getWidth();
        int height = view.getHeight();
        // Clearing the animation before the real layout change keeps its translation from being
        // added on top of the new position.
        view.clearAnimation();
        view.layout(left, top, left + width, top + height);
      }
    });

    view.startAnimation(snap);
  }

  public static void translateWithFill(View v, long duration, long offset, boolean fillAfter,
      float x1, float x2, float y1, float y2) {
    TranslateAnimation translate;
    translate = new TranslateAnimation(x1, x2, y1, y2);
    translate.setInterpolator(new OvershootInterpolator());
    translate.setDuration(duration);
    translate.setStartOffset(offset);
    // With fillAfter, the view stays drawn at the end offset after finishing; the start offset
    // delays the start by that many milliseconds.
    translate.setFillAfter(fillAfter);
    v.startAnimation(translate);
  }

}
