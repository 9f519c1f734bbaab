package com.norrifen.modifysbapp.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义包含Emoji表情 TextView
 *
 */
public class EmojiTextView extends TextView {

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Every text, plain or not, passes through EmojiParser and buildEmojiText before display.
        // A null text goes straight to TextView, which shows it as empty.
        if (text == null) {
            super.setText(text, type);
            return;
        }
        String parsed = EmojiParser.getInstance(getContext()).parse(text.toString());
        super.setText(EmojiUtils.buildEmojiText(getContext(), parsed), type);
    }
}
