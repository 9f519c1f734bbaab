package com.norrifen.modifysbapp.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

  private static Toast toast;

  public static void showToast(Context context, String msg) {
    // One shared Toast, so repeated calls replace the text instead of queueing; it keeps the
    // application context.
    if (toast == null) {
      toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
    } else {
      toast.setText(msg);
    }
    toast.show();
  }


  public static void showToastCentered(Context context, String msg) {
    // Replaces the shared toast, so later showToast calls reuse this centered one.
    toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }


}
