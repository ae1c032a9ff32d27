package com.bradatra.pregnant.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server writes them: "yyyy-MM-dd".
 */
public class DateUtil {
    private static final String PATTERN = "yyyy-MM-dd";

    public static String convertDateToStr(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date);
    }

    /**
     * The date of a "yyyy-MM-dd" text at midnight, or null when the text is no such date.
     */
    public static Date convertStrToDate(String str) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
