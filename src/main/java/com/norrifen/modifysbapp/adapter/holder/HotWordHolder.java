/*
 * Wraps one hot-word label: the constructor finds the TextView and caps its width at 4 ems, and
 * setWord writes the given word into it unchanged.
 */
package com.norrifen.modifysbapp.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.ViewUtil;

/**
 * 热词项
 */
public class HotWordHolder {

    private TextView hotWordTv;

    public HotWordHolder(View view, Context context) {
        hotWordTv = (TextView) ViewUtil.findChildView(view, R.id.hotwords_item_tv);
        hotWordTv.setMaxEms(4);

    }

    public void setWord(String word) {
        hotWordTv.setText(word);
    }
}
