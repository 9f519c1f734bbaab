package com.norrifen.modifysbapp.util;

import android.content.Context;

import java.text.DecimalFormat;

/**
 * Sizes and counts as the lists show them, and the cast of a view's tag back to its holder.
 */
public class FileSizeUtils {

    /**
     * A byte count in the largest unit that keeps it at 1 or more, one decimal at most:
     * 512 gives "512B", 1536 "1.5K", 10485760 "10M", 1610612736 "1.5G".
     */
    public static String formatSize(long bytes) {
        DecimalFormat format = new DecimalFormat("#.#");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return format.format(bytes / 1024.0) + "K";
        } else if (bytes < 1024L * 1024 * 1024) {
            return format.format(bytes / (1024.0 * 1024)) + "M";
        }
        return format.format(bytes / (1024.0 * 1024 * 1024)) + "G";
    }

    /**
     * A download count as it reads in Chinese: below ten thousand as it is, then in 万 (10^4) and
     * 亿 (10^8), one decimal at most: 42 gives "42", 15000 "1.5万", 300000000 "3亿".
     */
    public static String formatCount(long count) {
        DecimalFormat format = new DecimalFormat("#.#");
        if (count < 10000) {
            return String.valueOf(count);
        } else if (count < 100000000L) {
            return format.format(count / 10000.0) + "万";
        }
        return format.format(count / 100000000.0) + "亿";
    }

    /** A view's tag as the holder type the caller stored there. */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object tag) {
        return (T) tag;
    }

    public static <T> T getTagValue(Object tag) {
        return cast(tag);
    }

    public static <T> T unwrapTag(Object tag) {
        return cast(tag);
    }

    public static <T> T castTag(Object tag) {
        return cast(tag);
    }

    public static int dpToPx(Context context, float dp) {
        return ScreenUtil.dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return ScreenUtil.dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return ScreenUtil.dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return ScreenUtil.dpToPx(context, dp);
    }
}
