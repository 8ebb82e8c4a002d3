/*
 * Checks a date string against a SimpleDateFormat pattern with lenient parsing switched off.
 */
package com.nortavo.kuaidian.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期字符串校验
 */
public class JudgeDate {

    /**
     * date 能否按 format 严格解析为日期
     */
    public static boolean isDate(String date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        // Lenient parsing would roll an impossible value such as month 13 into the next year and
        // accept it; strict parsing rejects it.
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
