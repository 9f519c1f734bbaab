/*
 * Keeps an activity's content view above the soft keyboard. assistKeyboard creates an instance
 * that listens for global layouts on the first child of the android.R.id.content frame. The first
 * callback records that child's height as its full height, and every callback then calls
 * adjustContentHeight, which resizes the child from the window's visible frame. Only the
 * registered listener keeps the instance reachable.
 */
package com.norrifen.modifysbapp.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardLayoutFixer {

  private Activity activity;
  private int statusBarHeight;
  private FrameLayout.LayoutParams contentLayoutParams;
  private View contentView;
  private boolean firstLayout = true;
  private int lastVisibleHeight;
  private int fullHeight;

  public static void assistKeyboard(Activity activity) {
    new KeyboardLayoutFixer(activity);
  }

  private KeyboardLayoutFixer(final Activity activity) {
    // Looks up the platform status bar height resource, whose pixel size is added back on KitKat
    // and later when the view is shrunk.
    int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
    statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
    this.activity = activity;
    FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
    contentView = content.getChildAt(0);
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (firstLayout) {
          fullHeight = contentView.getHeight();
          firstLayout = false;
        }
        adjustContentHeight();
      }
    });
    this.contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
  }

  // Shrinks the content view to the visible area while the soft keyboard covers
  // more than a quarter of the root view, and restores the original height otherwise.
  private void adjustContentHeight() {
    int visibleHeight = computeVisibleHeight();
    // lastVisibleHeight starts at 0, so the first pass always sets a height. After that, the
    // resize and requestLayout happen only when the visible height has changed, so the layout they
    // trigger does not start another resize.
    if (visibleHeight != lastVisibleHeight) {
      int rootViewHeight = contentView.getRootView().getHeight();
      int keyboardHeight = rootViewHeight - visibleHeight;
      // Example: a root of 1920 with 1100 visible gives 820 covered, which is more than 480, so
      // the height becomes 1100 plus the status bar height.
      if (keyboardHeight > rootViewHeight / 4) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          contentLayoutParams.height = rootViewHeight - keyboardHeight + statusBarHeight;
        } else {
          contentLayoutParams.height = rootViewHeight - keyboardHeight;
        }
      } else {
        contentLayoutParams.height = fullHeight;
      }
      contentView.requestLayout();
      lastVisibleHeight = visibleHeight;
    }
  }

  private int computeVisibleHeight() {
    Rect frame = new Rect();
    contentView.getWindowVisibleDisplayFrame(frame);
    return frame.bottom - frame.top;
  }

}
