/*
 * Makes a stretch of text clickable and styled: a click, on the span itself or on a view it is set
 * on as a listener, hands the position given at construction to a ClickCallback, and drawing
 * recolors the text by styleKey and removes the underline and shadow.
 */
package com.norrifen.modifysbapp.util;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 描述: 评论列表中部分字符串的颜色修改
 */
public class CallbackClickableSpan extends ClickableSpan implements View.OnClickListener {

    public String styleKey;
    public int position;
    public ClickCallback callback;

    public CallbackClickableSpan(ClickCallback callback, int position) {
        super();
        this.callback = callback;
        this.position = position;
    }

    public CallbackClickableSpan(ClickCallback callback, int position, String key) {
        super();
        this.callback = callback;
        this.position = position;
        this.styleKey = key;
    }


    @Override
    public void onClick(View v) {
        // Passes the stored position, not anything read from the view v, so one callback can tell
        // its spans apart by position.
        callback.onItemClick(position);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        // Only the exact value "1" selects the first color; a null styleKey, as left by the
        // two-argument constructor, or any other value gets the second.
        if ("1".equals(styleKey)) {

            ds.setColor(Color.parseColor("#F86460"));
        } else {

            ds.setColor(Color.parseColor("#56b8ff"));
        }

        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }


    public interface ClickCallback {

        void onItemClick(int position);
    }
}
