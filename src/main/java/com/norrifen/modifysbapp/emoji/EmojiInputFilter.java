package com.norrifen.modifysbapp.emoji;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Keeps the keyboard's own emoji out of an input: the app's emoji come from its panel as
 * [e]name[/e] tags. Everything else, the panel's tags and their pictures included, passes.
 */
public class EmojiInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        SpannableStringBuilder kept = null;
        int i = end;
        while (i > start) {
            int codePoint = Character.codePointBefore(source, i);
            int count = Character.charCount(codePoint);
            if (i - count < start) {
                break;
            }
            if (isEmoji(codePoint)) {
                if (kept == null) {
                    kept = new SpannableStringBuilder(source, start, end);
                }
                kept.delete(i - count - start, i - start);
            }
            i -= count;
        }
        // null keeps the input as typed.
        return kept;
    }

    static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // pictographs, faces, flags
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)  // symbols and dingbats
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)  // stars and arrows
                || codePoint == 0xFE0F                           // emoji presentation selector
                || codePoint == 0x200D;                          // joiner of emoji sequences
    }
}
