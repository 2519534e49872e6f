package com.quavivan.playview.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("yyyy-MM-dd HH:mm:ss") and as the screens show them.
 */
public class DateUtils {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DISPLAY_FORMAT = "dd/MM/yyyy";

    public static String getYYYYMMDD(long millis) {
        return getFormatedDate(new Date(millis), "yyyyMMdd");
    }

    /**
     * Parses a server date; a date without time ("yyyy-MM-dd") is accepted too. Null when it can't
     * be read.
     */
    public static Date getDateFromString(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    /**
     * "" for a null date.
     */
    public static String getFormatedDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String getFormatedDateFromString(String date) {
        return getFormatedDateFromString(date, DISPLAY_FORMAT);
    }

    /**
     * A server date in the given pattern; the text unchanged when it is not a server date.
     */
    public static String getFormatedDateFromString(String date, String pattern) {
        Date parsed = getDateFromString(date);
        return parsed == null ? (date == null ? "" : date) : getFormatedDate(parsed, pattern);
    }
}
