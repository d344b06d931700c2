/*
 * Formats dates, times and durations for display in the default locale and zone, and parses
 * timestamp strings in four fixed layouts as UTC. formatDateTime uses isToday to show only the
 * time for today and short date plus time otherwise. Formatting failures are caught and replaced
 * by the literal "date". parseAnyDate picks a layout by regex, then parseDate parses it, and
 * rethrow lets a checked ParseException escape unchecked.
 */
package app.util3;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.cloudphone.xwebphone.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import app.util.StringHelpers;

public class DateTimeUtils {
    /**
     * Each pair holds a full-match regex and the SimpleDateFormat pattern used when that regex
     * matches.
     */
    public final static String[] LONG_FORMATS = {"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "yyyy-MM-dd HH:mm:ss"};
    public final static String[] SHORT_FORMATS = {"\\d{2}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "yy-MM-dd HH:mm:ss"};
    public final static String[] US_FORMATS = {"\\d{2}/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\w{2}", "MM/dd/yyyy hh:mm:ss a"};
    public final static String[] RFC_FORMATS = {"\\w{3}, \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d \\w{3}", "EEE, dd MMM yyyy HH:mm:ss zzz"};
    public static double MILLIS_PER_WEEK = DateUtils.DAY_IN_MILLIS * 7;

    public static Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // the default locale is used, not the configured one
        return Locale.getDefault();
    }

    public static String describeDate(Date date) {
        if (date != null) {
            date.toString();
        }
        return "date";
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // Date's year, month and day-of-month getters read the default time zone, so two instants
        // match when they fall on the same local calendar day, whatever their times.
        return (date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth() && date1.getDate() == date2.getDate());
    }

    public static String formatDateTime(Context context, Date date) {
        String dateString;
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, getLocale(context));
        if (isToday(date)) {
            dateString = context.getResources().getString(R.string.date_today);
        } else {
            try {
                dateString = dateFormat.format(date);
            } catch (Throwable th) {
                describeDate(date);
                dateString = "date";
            }
        }
        String timeString = formatTime(context, date);
        // An instant from today yields only the short time, while one from another day yields the
        // short date, a space and then the time.
        return !isToday(date) ? String.format("%s %s", dateString, timeString) : timeString;
    }

    public static String formatDateAndTime(Context context, Date date) {
        String dateString = formatDate(context, date);
        String time = formatTime(context, date);
        return String.format("%s %s", dateString, time);
    }

    public static String formatDate(Context context, Date date) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale(context));
        try {
            return dateFormat.format(date);
        } catch (Throwable th) {
            describeDate(date);
            return "date";
        }
    }

    public static String formatTime(Context context, Date date) {
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, getLocale(context));
        timeFormat.setTimeZone(TimeZone.getDefault());
        try {
            return timeFormat.format(date);
        } catch (Throwable th) {
            describeDate(date);
            return "date";
        }
    }


    // Returns 00:02 format
    public static String formatDuration(int timeMsec) {
        // 125000 ms gives 125 s, 0 h with remainder 125, so 2 min 5 s and the text "02:05";
        // fractional seconds are truncated.
        int timeSec = (int) (timeMsec / 1000.0);

        int totalHours = timeSec / 3600;
        int totalHoursRemainder = timeSec % 3600;

        int totalMinutes = totalHoursRemainder / 60;
        int remainingSeconds = totalHoursRemainder % 60;

        DecimalFormat decimalFormat = new DecimalFormat("00");
        String minutesText = decimalFormat.format(totalMinutes);
        String secondsText = decimalFormat.format(remainingSeconds);

        return String.format("%s:%s", minutesText, secondsText);
    }

    public static String formatOptionalDuration(String duration) {
        int durationInt = 0;
        // The string holds milliseconds; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(duration))
            durationInt = Integer.parseInt(duration);

        if (durationInt > 0) {
            // "5000" becomes " (00:05)"; empty, null, zero or negative input gives an empty
            // string.
            duration = StringHelpers.concatThreeStrings(" (", formatDuration(durationInt), ")");
        } else {
            duration = "";
        }

        return duration;
    }


    public static boolean isDaysAgo(Date d, int days) {
        Calendar cal = Calendar.getInstance();
        // Multiplying by DAY_IN_MILLIS widens days to long, so large counts do not overflow int;
        // each day is a fixed 24-hour step.
        Date daysAgo = new Date(cal.getTime().getTime() - days * (DateUtils.DAY_IN_MILLIS));
        if (d != null) {
            return isSameDay(d, daysAgo);
        }
        return false;
    }

    public static boolean isToday(Date d) {
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        if (d != null && now != null) {
            return isSameDay(d, now);
        }
        return false;
    }

    public static Date parseDate(String dateString, String format, TimeZone timeZone) {
        try {
            // Locale.US makes month and weekday names, as in the RFC layout, parse as English
            // whatever the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            dateFormat.setTimeZone(timeZone);
            return dateFormat.parse(dateString);
        } catch (Throwable th) {
            // rethrow throws th itself, so a ParseException reaches the caller unwrapped although
            // parseDate declares none; the throw keyword only satisfies the compiler.
            throw rethrow(th);
        }
    }

    public static Date parseAnyDate(String receivedDateString) throws ParseException {
        Date receivedDateTime;
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Layouts are tried in this order and each regex must match the whole string: a four-digit
        // leading year selects LONG, a two-digit one SHORT, and a slash layout with a two-letter
        // suffix US.
        if (Pattern.compile(LONG_FORMATS[0]).matcher(receivedDateString).matches()) {
            receivedDateTime = parseDate(receivedDateString, LONG_FORMATS[1], tz);
        } else if (Pattern.compile(SHORT_FORMATS[0]).matcher(receivedDateString).matches()) {
            receivedDateTime = parseDate(receivedDateString, SHORT_FORMATS[1], tz);
        } else if (Pattern.compile(US_FORMATS[0]).matcher(receivedDateString).matches()) {
            receivedDateTime = parseDate(receivedDateString, US_FORMATS[1], tz);
        } else if (Pattern.compile(RFC_FORMATS[0]).matcher(receivedDateString).matches()) {
            receivedDateTime = parseDate(receivedDateString, RFC_FORMATS[1], tz);
        } else {
            // Strings matching no layout fail with error offset 0.
            throw new ParseException(StringHelpers.concatTwoStrings("Error parsing date: ", receivedDateString), 0);
        }
        return receivedDateTime;
    }

    public static String joinWithComma(String date, String time) {
        return StringHelpers.concatThreeStrings(date, ", ", time);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the erased type parameter is not checked at runtime, so the original
        // throwable is thrown as is, with T inferred as RuntimeException at the call site.
        throw (T) thrown;
    }
}
