/*
 * Wraps one SimpleDateFormat built from a pattern, locale and time zone that are fixed in the
 * constructor. Every format and parse method ends in one of the two synchronized methods, so one
 * instance can be shared across threads. The factory methods differ only in which of the three
 * values they pass, leaving the others to the defaults.
 */
package format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One date pattern with its locale and time zone: formats and parses dates. A SimpleDateFormat is not
 * thread safe, so every use of it is synchronized on this object.
 */
public class DateFormatter {
    public final String pattern;
    public final Locale locale;
    public final TimeZone timeZone;
    private final SimpleDateFormat dateFormat;

    public DateFormatter(String pattern, Locale locale, TimeZone timeZone) {
        this.pattern = pattern;
        // A null locale or time zone falls back to the device default at construction time; later
        // changes to the default do not reach this instance.
        this.locale = locale != null ? locale : Locale.getDefault();
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        this.dateFormat = new SimpleDateFormat(pattern, this.locale);
        this.dateFormat.setTimeZone(this.timeZone);
    }

    public static DateFormatter getInstance(String pattern) {
        return new DateFormatter(pattern, null, null);
    }

    public static DateFormatter getInstance(String pattern, Locale locale) {
        return new DateFormatter(pattern, locale, null);
    }

    public static DateFormatter create(String pattern, Locale locale) {
        return new DateFormatter(pattern, locale, null);
    }

    /**
     * Same as the constructor, with the arguments in the reverse order.
     */
    public static DateFormatter create(TimeZone timeZone, Locale locale, String pattern) {
        return new DateFormatter(pattern, locale, timeZone);
    }

    public synchronized String format(Date date) {
        return dateFormat.format(date);
    }

    public String format(Calendar calendar) {
        return format(calendar.getTime());
    }

    public String format(long millis) {
        return format(new Date(millis));
    }

    /**
     * These variants all format with this object's pattern, so for the same instant they give the
     * same text as format(Date).
     */
    public String formatTime(long millis) {
        return format(new Date(millis));
    }

    public String formatTime(Date date) {
        return format(date);
    }

    public String formatDate(Date date) {
        return format(date);
    }

    public String formatDate(Calendar calendar) {
        return format(calendar.getTime());
    }

    public String formatIso(long millis) {
        return format(new Date(millis));
    }

    /**
     * A null text becomes a ParseException at offset 0, so callers handle one exception type.
     * SimpleDateFormat.parse also throws ParseException when the start of the text does not match,
     * and it ignores any text after a match.
     */
    public synchronized Date parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("Null value", 0);
        }
        return dateFormat.parse(text);
    }

    public Date parseDate(String text) throws ParseException {
        return parse(text);
    }
}
