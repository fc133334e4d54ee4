/*
 * Static helpers that shift a Date by a calendar field and parse text with a DateFormatter, plus
 * null checks for arguments and error logging. The class holds no state and its private
 * constructor keeps it from being instantiated.
 */
package util;

import android.util.Log;

import format.DateFormatter;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date arithmetic and parsing helpers, plus the null check and error log the callers use with them. */
public final class DateUtils {

    private DateUtils() {
    }

    public static Date add(Date date, int field, int amount) {
        // Uses a Calendar in the default time zone, so overflow carries into larger fields: 23:00
        // plus 2 HOUR_OF_DAY gives 01:00 on the next day. The date passed in is left unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date addField(Date date, int field, int amount) {
        return add(date, field, amount);
    }

    /**
     * Gives the same result as shiftHours; a negative count moves the date back.
     */
    public static Date addHours(int hours, Date date) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date shiftHours(int hours, Date date) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date parse(String text, DateFormatter format) throws ParseException {
        return format.parse(text);
    }

    public static Date getDate(String text, DateFormatter format) throws ParseException {
        return format.parse(text);
    }

    public static Date parseDate(String text, DateFormatter format) throws ParseException {
        return format.parse(text);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        // Parses with English, so month and day names in the text must be English whatever the
        // device language is.
        return DateFormatter.getInstance(pattern, Locale.ENGLISH).parse(text);
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            // The message names the argument, as in "url must not be null".
            throw new NullPointerException(name + " must not be null");
        }
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
