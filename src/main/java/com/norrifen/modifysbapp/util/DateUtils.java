package com.norrifen.modifysbapp.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the game lists (release, test and server-opening times), in the device's time zone.
 */
public class DateUtils {

    /** Month and day, as "05月01日". */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date(millis));
    }

    /** Hour and minute, as "09:30". */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** The day, as "2024-05-01": two times give the same key when they fall on the same day. */
    public static String formatDayKey(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    public static boolean isToday(Date date) {
        return daysFromToday(date.getTime()) == 0;
    }

    public static boolean isYesterday(Date date) {
        return daysFromToday(date.getTime()) == -1;
    }

    public static boolean isTomorrow(long millis) {
        return daysFromToday(millis) == 1;
    }

    /** True when date is later than other. */
    public static boolean isAfter(Date date, Date other) {
        return date.after(other);
    }

    /** True when date is earlier than other. */
    public static boolean isBefore(Date date, Date other) {
        return date.before(other);
    }

    /**
     * Whole calendar days from today to the day of millis: 0 today, 1 tomorrow, -1 yesterday. The
     * rounding absorbs the 23- and 25-hour days of a daylight-saving change.
     */
    private static long daysFromToday(long millis) {
        return Math.round((startOfDay(millis) - startOfDay(System.currentTimeMillis())) / (24.0 * 3600 * 1000));
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
