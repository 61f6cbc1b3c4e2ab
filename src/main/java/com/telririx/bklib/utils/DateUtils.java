package com.telririx.bklib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps and date strings. A boolean isSecond selects seconds (true) or milliseconds
 * (false).
 */
public class DateUtils {
    public static final String secondDateFormat = "yyyy-MM-dd HH:mm:ss";
    public static final String minuteDateFormat = "yyyy-MM-dd HH:mm";
    public static final String dayDateFormat = "yyyy-MM-dd";
    public static final String docSecondDateFormat = "yyyy/MM/dd HH:mm";

    public static long getCurrentTime(boolean isSecond) {
        long time = System.currentTimeMillis();
        return isSecond ? time / 1000 : time;
    }

    /**
     * 0 when the date does not match the format.
     */
    public static long dateToStamp(String format, String date, boolean isSecond) {
        try {
            long time = new SimpleDateFormat(format).parse(date).getTime();
            return isSecond ? time / 1000 : time;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * stamp in milliseconds.
     */
    public static String stampToDate(String format, long stamp) {
        return new SimpleDateFormat(format).format(new Date(stamp));
    }
}
