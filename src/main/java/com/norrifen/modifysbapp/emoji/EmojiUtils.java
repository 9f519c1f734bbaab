/*
 * Converts between text tags and inline images. buildEmojiText compiles a case-insensitive pattern
 * for [e]name[/e] tags and calls appendEmojiSpans, which lays an ImageSpan of the matching emoji_
 * drawable over each tag; any failure is logged and the string is still returned.
 * replaceEmojiSpans goes the other way, turning image spans whose source contains '[' into Unicode
 * characters through toEmojiChars and then dropping every span. containsEmojiTag is a quick check
 * for either tag marker.
 */
package com.norrifen.modifysbapp.emoji;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.norrifen.modifysbapp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {

    private static final String TAG = EmojiUtils.class.getSimpleName();
    private static final String EMOJI_REGEX = "\\[e\\](.*?)\\[/e\\]"; // 表情的正则表达式

    /**
     * Only tags starting at or after index are spanned. After one span is set, the method recurses
     * from that span's end and then breaks, so each call places one span and the recursion places
     * the rest; the depth grows with the number of tags.
     */
    public static void appendEmojiSpans(Context ctx, SpannableString spannable, Pattern pattern, int index) throws Exception {
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            String placeHolder = matcher.group();
            if (matcher.start() < index) {
                continue;
            }
            // Takes the text between the first ']' and the last '['. "[e]smile[/e]" gives "smile",
            // looked up as R.drawable.emoji_smile. An unknown name is skipped, and later tags still
            // get spans.
            String field = placeHolder.substring(placeHolder.indexOf("]") + 1, placeHolder.lastIndexOf("["));
            int resId;
            try {
                // The id is read by reflection from the generated R.drawable class. Only a missing
                // field is caught here; any other reflection error goes up to the caller's catch.
                resId = Integer.parseInt(R.drawable.class.getDeclaredField("emoji_" + field).get(null).toString());
            } catch (NoSuchFieldException e) {
                resId = 0;
            }
            if(resId == 0) {
                continue;
            }
            BitmapFactory.decodeResource(ctx.getResources(), resId);
            Drawable drawable = ctx.getResources().getDrawable(resId);
            // Every image is bounded to 40 by 40 pixels, whatever the text size.
            drawable.setBounds(0, 0, 40, 40);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            int spanStart = matcher.start();
            int spanEnd = spanStart + placeHolder.length();
            spannable.setSpan(imageSpan, matcher.start(), spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // There is no recursion when the tag ends the string, since no further tag can follow
            // it.
            if(spanEnd < spannable.length()) {
                appendEmojiSpans(ctx, spannable, pattern, spanEnd);
            }
            break;
        }
    }

    public static SpannableString buildEmojiText(Context mContext, String text) {
        SpannableString spannableString = new SpannableString(text);
        Pattern pattern = Pattern.compile(EMOJI_REGEX, Pattern.CASE_INSENSITIVE);
        try {
            appendEmojiSpans(mContext, spannableString, pattern, 0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return spannableString;
    }

    /**
     * Returns true if either marker appears, even when its partner is absent.
     */
    public static boolean containsEmojiTag(String text) {
        return text.contains("[e]") || text.contains("[/e]");
    }


    /**
     * replaceSpannable
     */
    public static String replaceEmojiSpans(CharSequence charSequence, Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);

        ImageSpan[] imageSpans = builder.getSpans(0, charSequence.length(), ImageSpan.class);

        for(int i = 0; i < imageSpans.length; i++) {

            ImageSpan imageSpan = imageSpans[i];

            String imagePath = imageSpan.getSource();

            // Start and end are read from the builder on each pass, so they already reflect length
            // changes made by earlier replacements.
            int start = builder.getSpanStart(imageSpan);
            int end = builder.getSpanEnd(imageSpan);


           // spans built from a drawable carry no source
           if(imagePath != null && imagePath.contains("[")) {
               builder.replace(start, end, toEmojiChars(imagePath));
           }

        }
        // Any span still left, such as one built from a drawable, is dropped and its underlying
        // text kept.
        builder.clearSpans();
        return builder.toString();
    }

    /**
     * Drops the first and last character of the tag and reads the rest as hex code points. For
     * "[263a]" the inner "263a" is 4 characters, so it becomes code point 0x263A and one char. Six
     * or more characters are split on '_' into two code points that are joined.
     */
    private static String toEmojiChars(String tag) {
        String hex = tag.substring(1, tag.length() - 1);
        String ret;
        if(hex.length() < 6) {
            ret = new String(Character.toChars(Integer.parseInt(hex, 16)));
        } else {
            String[] array = hex.split("_");
            char[] ret0 = Character.toChars(Integer.parseInt(array[0], 16));
            char[] ret1 = Character.toChars(Integer.parseInt(array[1], 16));
            // Character.toChars gives one char or a surrogate pair, depending on whether the code
            // point is above U+FFFF, so the buffer is sized from both results.
            char[] all = new char[ret0.length + ret1.length];

            for(int i = 0; i < ret0.length; i++) {
                all[i] = ret0[i];
            }

            for(int i = ret0.length; i < all.length; i++) {
                all[i] = ret1[i - ret0.length];
            }
            ret = new String(all);
        }
        return ret;
    }


}
