/*
 * Turns a Date into text by walking a PHP-style pattern one character at a time. parse maps each
 * recognised letter to a piece, and copies every other character as is. A piece comes from a
 * locale-aware SimpleDateFormat, the ordinal-suffix helper or the default time zone. The
 * one-argument parse takes its pattern from Config and falls back to the default pattern when that
 * is empty. parse keeps no state between calls, so the static methods need no instance.
 */
package com.zalverel.object;

import android.text.TextUtils;

import com.zalverel.config.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates using WordPress (PHP date()) format characters.
 */
public class WordpressDate {

    private static WordpressDate wordpressDate;
    /**
     * Used when the given pattern is null or empty. It yields the full month name, the unpadded
     * day, a comma and space, then the four-digit year.
     */
    private static final String DEFAULT_DATE_FORMAT = "F j, Y";

    private WordpressDate() {

    }

    public static WordpressDate getInstance() {
        // Created on the first call and returned unchanged afterwards.
        if (wordpressDate == null) {
            wordpressDate = new WordpressDate();
        }

        return wordpressDate;
    }

    public static String parse(Date date) {
        return parse(date, Config.instance().getDateFormat());
    }

    /**
     * Each pattern character is looked up on its own. With a null date every piece is empty, so
     * the result is the pattern itself: "F j, Y" comes back unchanged.
     */
    public static String parse(Date date, String format) {

        if (TextUtils.isEmpty(format)) {
            format = DEFAULT_DATE_FORMAT;
        }

        StringBuilder stringBuilder = new StringBuilder();
        Calendar calendar = Calendar.getInstance();

        if (date != null) {
            calendar.setTime(date);
        }

        for (int i = 0; i < format.length(); ++i) {
            char f = format.charAt(i);
            String c = parseString(f, date);
            // An empty piece means the character matched nothing, so the pattern character itself
            // is written; spaces, commas and unknown letters pass through this way.
            if (TextUtils.isEmpty(c)) {
                stringBuilder.append(f);
            } else {
                stringBuilder.append(c);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Builds a fresh SimpleDateFormat for each matched letter, so output follows the device's
     * current default locale and time zone. A letter with no case, and any letter when the date is
     * null, gives an empty string.
     */
    private static String parseString(char format, Date date) {
        if (date == null) {
            return "";
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        SimpleDateFormat sFormat;
        switch (format) {
            case 'd':// day
                // 01 .. 31
                sFormat = new SimpleDateFormat("dd", Locale.getDefault());

                return sFormat.format(date);
            case 'D':
                // Mon ... Sun
                sFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                return sFormat.format(date);
            case 'j':
                // 1 ... 31
                sFormat = new SimpleDateFormat("d", Locale.getDefault());
                return sFormat.format(date);
            case 'l':
                // Sunday ... Saturday
                sFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
                return sFormat.format(date);
            case 'S':
                // English ordinal suffix for the day of the month, 2 characters
                // st, nd, rd or th (works well with j)
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                return getDayOfMonthSuffix(day);
            case 'H':
                // 00 to 23
                sFormat = new SimpleDateFormat("HH", Locale.getDefault());
                return sFormat.format(date);
            case 'G':
                // 0 .. 23
                sFormat = new SimpleDateFormat("H", Locale.getDefault());
                return sFormat.format(date);
            case 'h':
                // 01 to 12
                sFormat = new SimpleDateFormat("hh", Locale.getDefault());
                return sFormat.format(date);
            case 'g':
                // 1 .. 12
                sFormat = new SimpleDateFormat("h", Locale.getDefault());
                return sFormat.format(date);
            case 'i':
                // 00 .. 59
                sFormat = new SimpleDateFormat("mm", Locale.getDefault());
                return sFormat.format(date);
            case 's':
                // 00 .. 59
                sFormat = new SimpleDateFormat("ss", Locale.getDefault());
                return sFormat.format(date);
            case 'a':
                // am or pm
                sFormat = new SimpleDateFormat("a", Locale.getDefault());
                // The marker text comes from the default locale and only its case is forced, so
                // 'a' and 'A' differ only in case.
                return sFormat.format(date).toLowerCase();
            case 'A':
                //  AM or PM
                sFormat = new SimpleDateFormat("a", Locale.getDefault());
                return sFormat.format(date).toUpperCase();
            case 'm':
                // 01-12
                sFormat = new SimpleDateFormat("MM", Locale.getDefault());
                return sFormat.format(date);
            case 'n':
                // 1-12
                sFormat = new SimpleDateFormat("M", Locale.getDefault());
                return sFormat.format(date);
            case 'M':
                // Jan - Dec
                sFormat = new SimpleDateFormat("MMM", Locale.getDefault());
                return sFormat.format(date);
            case 'F':
                // January - December
                sFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
                return sFormat.format(date);
            case 'y':
                // 00-99
                sFormat = new SimpleDateFormat("yy", Locale.getDefault());
                return sFormat.format(date);
            case 'Y':
                // 1999 and 2003
                sFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
                return sFormat.format(date);
            case 'c': // ISO8601
                sFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.getDefault());
                return sFormat.format(date);
            case 'r': // RFC 2822
                sFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.getDefault());
                return sFormat.format(date);
            case 'T':
                // default time zone display name
                return TimeZone.getDefault().getDisplayName();
            default:
                return "";
        }

    }

    /**
     * Valid only for 1 to 31; any other value gives an empty string. 11, 12 and 13 are checked
     * before the last digit because they take th. So 12 gives th, while 21 gives st, 22 nd and 23
     * rd. Any other last digit, including 0 as in 30, falls to th.
     */
    private static String getDayOfMonthSuffix(final int n) {
        if (n < 1 || n > 31) {
            return "";
        }
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
