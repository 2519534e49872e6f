/*
 * Checks the date helpers on server strings shaped like "yyyy-MM-dd HH:mm:ss" and on date-only
 * strings: parsing, formatting with a dd/MM/yyyy default or a given pattern, and a yyyyMMdd form
 * of a timestamp. Text that is not a date passes through unchanged, while null gives null or an
 * empty string.
 */
package com.quavivan.playview.core;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateUtilsTest {

    @Test
    public void readsServerDatesAndShowsThemInAPattern() {
        assertEquals("05/03/2015", DateUtils.getFormatedDateFromString("2015-03-05 14:15:00"));
        // hh is the 12-hour field, so 14:15 shows as 02:15.
        assertEquals("05/03 02:15", DateUtils.getFormatedDate(DateUtils.getDateFromString("2015-03-05 14:15:00"), "dd/MM hh:mm"));
        assertEquals("05/03/2015", DateUtils.getFormatedDateFromString("2015-03-05", "dd/MM/yyyy"));
        assertEquals(DateUtils.getYYYYMMDD(DateUtils.getDateFromString("2015-03-05 14:15:00").getTime()), "20150305");
    }

    @Test
    public void whatIsNoDateStaysAsItIs() {
        assertNull(DateUtils.getDateFromString("ayer"));
        assertNull(DateUtils.getDateFromString(null));
        assertEquals("ayer", DateUtils.getFormatedDateFromString("ayer"));
        assertEquals("", DateUtils.getFormatedDateFromString(null));
        assertEquals("", DateUtils.getFormatedDate(null, "dd/MM"));
    }
}
