package com.norrifen.modifysbapp.util;

import android.os.Build;
import android.view.View;

/**
 * @Description ToDo: View事件 处理方法封装类
 */
public class ViewUtils {

    //OVER_SCROLL_NEVER:Never allow user to over-scroll this view.
    public static void disableOverScroll(View view){
        // Applied only when SDK_INT is above 9; older devices keep their default over-scroll.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD){
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

    }
}
