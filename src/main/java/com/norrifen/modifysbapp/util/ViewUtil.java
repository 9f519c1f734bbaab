/*
 * Static helpers that find views, set text, visibility, backgrounds and listeners, and build a few
 * layout pieces: a transparent overlay, margins, the status bar height and a list header spacer.
 * Most setters do nothing when the view is null or the resource id is 0. Several write a value
 * only when it differs from the current one, which avoids redundant text or visibility updates.
 */
package com.norrifen.modifysbapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ViewUtil {
    /**
     * The generic return is an unchecked cast, so a wrong T shows up as a ClassCastException where
     * the caller assigns the result, not here.
     */
    public static <T> T findActivityView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static <T> T findChildView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public static <T> T inflateLayout(Context context, int id) {
        // Inflates with a null parent, so no parent layout params are applied to the root element.
        return (T) LayoutInflater.from(context).inflate(id, null);
    }

    public static void setClickListenerById(View view, int id, View.OnClickListener l) {
        // The id must name a descendant of view; only view and a zero id are guarded against.
        if (view != null && id != 0) {
            view.findViewById(id).setOnClickListener(l);
        }
    }

    public static void setActivityClickListenerById(Activity activity, int id, View.OnClickListener l) {
        if (activity != null && id != 0) {
            activity.findViewById(id).setOnClickListener(l);
        }
    }

    public static void setViewAlpha(View view, float alpha) {
        try {
            // From API 11 the whole view's alpha is set, and older versions set the background
            // drawable's alpha instead. Any exception, such as a view with no background, is
            // logged and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.setAlpha(alpha);
            } else {
                view.getBackground().setAlpha((int) alpha);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setVisibility(int flag, View arg) {
        if (arg != null && arg.getVisibility() != flag) {
            arg.setVisibility(flag);
        }
    }

    public static void setVisibilityAll(int flag, View... args) {
        if (args != null) {
            View[] views = args;
            int length = args.length;

            for (int i = 0; i < length; ++i) {
                View arg = views[i];
                if (arg != null && arg.getVisibility() != flag) {
                    arg.setVisibility(flag);
                }
            }
        }

    }

    /**
     * flags is indexed in step with args, so it needs at least as many entries as there are views;
     * two views need two flags.
     */
    public static void setVisibilityEach(int[] flags, View... args) {
        if (args != null) {
            int length = args.length;

            for (int i = 0; i < length; ++i) {
                View arg = args[i];
                if (arg != null && arg.getVisibility() != flags[i]) {
                    arg.setVisibility(flags[i]);
                }
            }
        }

    }

    public static void setTextIfChanged(TextView view, Object text) {
        if (view != null) {
            // Null becomes the empty string, and setText runs only when the current text does not
            // equal that string.
            boolean unchanged = view.getText().equals(String.valueOf(text == null?"":text));
            if (!unchanged) {
                view.setText(String.valueOf(text == null?"":text));
            }
        }

    }

    public static void setHtmlText(TextView view, String text) {
        if (view != null) {
            // Null is turned into an empty string before the HTML is parsed.
            view.setText(Html.fromHtml(text == null?"":text));
        }

    }

    public static void setHtmlText(TextView view, Spanned text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setFormattedHtmlText(TextView view, int id, Object flag) {
        if (view != null) {
            // flag fills the format placeholder of resource id. Null is replaced by an empty
            // string so the text does not read "null".
            view.setText(Html.fromHtml(view.getResources().getString(id, new Object[]{flag == null?"":flag})));
        }

    }

    public static void setTextResource(TextView view, int id) {
        if (view != null && id != 0) {
            setTextIfChanged(view, view.getResources().getString(id));
        }

    }

    public static void setBackgroundResource(View view, int id) {
        if (view != null && id != 0) {
            view.setBackgroundResource(id);
        }

    }

    public static void setImageResource(ImageView view, int id) {
        if (view != null && id != 0) {
            try {
                view.setImageResource(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint({"NewApi"})
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }

    }

    public static void setIntText(TextView view, int val) {
        // Goes through setTextIfChanged, so an unchanged number causes no text update.
        setTextIfChanged(view, String.valueOf(val));
    }

    public static void setFormattedText(TextView view, int id, Object flag) {
        if (view != null && id != 0) {
            setTextIfChanged(view, view.getResources().getString(id, new Object[]{flag == null?"":flag}));
        }

    }

    public static String getFormattedString(Context context, int id, Object format) {
        return String.valueOf(context.getResources().getString(id, new Object[]{format == null?"":format}));
    }

    /**
     * Lays a full-size transparent LinearLayout over the window's decor view and returns it so
     * callers can add views to it. Its id is Integer.MAX_VALUE.
     */
    public static ViewGroup addTransparentLayout(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout masking = new LinearLayout(activity);
        masking.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        masking.setId(Integer.MAX_VALUE);
        masking.setBackgroundResource(android.R.color.transparent);
        rootView.addView(masking);
        return masking;
    }

    /**
     * position holds the left margin and then the top margin, in pixels. The view gets
     * wrap-content LinearLayout params, so those margins take effect inside a LinearLayout parent.
     */
    private static View applyMargins(View view, int[] position) {
        int left = position[0];
        int top = position[1];
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        view.setLayoutParams(layoutParams);
        return view;
    }

    // Reads the status bar height through the internal dimen resource via reflection
    public static int getStatusBarHeight(Context context) {
        // Stays 0 if any step of the reflection or the resource lookup throws, so callers get 0
        // instead of an exception.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field holds a resource id, which getDimensionPixelSize turns into a pixel
            // height.
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static void addHeaderSpacer(Context context, ListView listView, int size) {
        View spacer = new View(context);
        // size is in dip and converted to pixels. The spacer is added as a header with no data
        // that cannot be selected; when listView is null the spacer is built but not attached.
        spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FileSizeUtils.dipToPx(context, size)));
        if (listView != null) {
            listView.addHeaderView(spacer, null, false);
        }

    }
}
