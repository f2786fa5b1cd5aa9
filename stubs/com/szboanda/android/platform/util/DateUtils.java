/* Stand-in for the platform's DateUtils: date formatting, parsing and relative time text. */
package com.szboanda.android.platform.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class DateUtils {
    private static final AtomicInteger SERIAL = new AtomicInteger();

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
    }

    /** How long ago the date was: 刚刚, n分钟前, n小时前, n天前. */
    public static String parseTimeDesc(Date date) {
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        if (minutes < 24 * 60) return minutes / 60 + "小时前";
        return minutes / (24 * 60) + "天前";
    }

    /** A time-based serial number, unique within this process. */
    public static String generateSerialNum() {
        return formatDate(new Date(), "yyyyMMddHHmmssSSS") + SERIAL.incrementAndGet();
    }
}
