package com.norrifen.modifysbapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio group whose RadioButtons may sit in nested layouts (rows of buttons): checking one
 * unchecks the others and reports the checked button's id.
 */
public class MyRadioGroup extends LinearLayout {

    private final List<RadioButton> buttons = new ArrayList<>();
    private CheckedChangeListener listener;
    private boolean updating;

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectButtons(this);
    }

    private void collectButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                final RadioButton button = (RadioButton) child;
                buttons.add(button);
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked && !updating) {
                            check(button);
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                collectButtons((ViewGroup) child);
            }
        }
    }

    private void check(RadioButton checked) {
        updating = true;
        for (RadioButton button : buttons) {
            if (button != checked) {
                button.setChecked(false);
            }
        }
        updating = false;
        if (listener != null) {
            listener.onCheckedChanged(this, checked.getId());
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface CheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
