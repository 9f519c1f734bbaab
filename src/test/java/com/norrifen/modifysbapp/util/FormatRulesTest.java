package com.norrifen.modifysbapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** How the lists show sizes, download counts and dates. */
public class FormatRulesTest {

    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void sizesTakeTheLargestUnitWithOneDecimalAtMost() {
        assertEquals("512B", FileSizeUtils.formatSize(512));
        assertEquals("1.5K", FileSizeUtils.formatSize(1536));
        assertEquals("10M", FileSizeUtils.formatSize(10L * 1024 * 1024));
        assertEquals("1.5G", FileSizeUtils.formatSize(1536L * 1024 * 1024));
    }

    @Test
    public void countsAreShownInWanAndYiFromTenThousandOn() {
        assertEquals("9999", FileSizeUtils.formatCount(9999));
        assertEquals("1.5万", FileSizeUtils.formatCount(15000));
        assertEquals("3亿", FileSizeUtils.formatCount(300000000L));
    }

    @Test
    public void datesFormatAndGroupByCalendarDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MAY, 1, 9, 5, 0);
        long morning = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        long evening = calendar.getTimeInMillis();
        assertEquals("05月01日", DateUtils.formatDate(morning));
        assertEquals("09:05", DateUtils.formatTime(morning));
        assertEquals(DateUtils.formatDayKey(morning), DateUtils.formatDayKey(evening));
        assertFalse(DateUtils.formatDayKey(morning).equals(DateUtils.formatDayKey(evening + 2 * 3600 * 1000)));
    }

    @Test
    public void todayYesterdayAndTomorrowFollowTheCalendarDay() {
        long now = System.currentTimeMillis();
        assertTrue(DateUtils.isToday(new Date(now)));
        assertTrue(DateUtils.isYesterday(new Date(now - DAY)));
        assertFalse(DateUtils.isToday(new Date(now - DAY)));
        assertTrue(DateUtils.isTomorrow(now + DAY));
        assertFalse(DateUtils.isTomorrow(now + 2 * DAY));
    }
}
