// Stand-in for the billing platform's DateUtils (date helpers): only the members this project uses.
package org.cyberix.model.shared;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    public static final String DATE_PATTERN = "dd/MM/yyyy";

    private DateUtils() {
    }

    private static Date add(Date date, int field, Integer amount) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount == null ? 0 : amount);
        return calendar.getTime();
    }

    private static Date set(Date date, int field, int value) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(field, value);
        return calendar.getTime();
    }

    private static Integer get(Date date, int field) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    public static Date addDaysToDate(Date date, Integer days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addMonthsToDate(Date date, Integer months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYearsToDate(Date date, Integer years) {
        return add(date, Calendar.YEAR, years);
    }

    /** -1, 0 or 1 as date1 is before, equal to or after date2; a null date is the earliest. */
    public static int compare(Date date1, Date date2) {
        if (date1 == null) {
            return date2 == null ? 0 : -1;
        }
        if (date2 == null) {
            return 1;
        }
        return Integer.signum(date1.compareTo(date2));
    }

    /** Whole days from start to end (negative when end is before start). */
    public static long daysBetween(Date start, Date end) {
        return TimeUnit.MILLISECONDS.toDays(setTimeToZero(end).getTime() - setTimeToZero(start).getTime() + TimeUnit.HOURS.toMillis(12));
    }

    public static String formatAsDate(Date date) {
        return formatDateWithPattern(date, DATE_PATTERN);
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static Integer getDayFromDate(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    /** Month from 1 (January) to 12. */
    public static Integer getMonthFromDate(Date date) {
        Integer month = get(date, Calendar.MONTH);
        return month == null ? null : month + 1;
    }

    public static Integer getYearFromDate(Date date) {
        return get(date, Calendar.YEAR);
    }

    /** The month is 0-based, as in Calendar. */
    public static Date newDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTime();
    }

    /** Parses dd/MM/yyyy, else an ISO-8601 date or date-time (2025-01-15, 2025-01-15T10:30:00Z); null when the text matches none. */
    public static Date parseDate(String dateValue) {
        Date date = parseDateWithPattern(dateValue, DATE_PATTERN);
        for (String iso : new String[] { "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" }) {
            date = date != null ? date : parseDateWithPattern(dateValue, iso);
        }
        return date;
    }

    /** Null when the text is null or does not match the pattern. */
    public static Date parseDateWithPattern(String dateValue, String pattern) {
        if (dateValue == null) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            return format.parse(dateValue);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date setDateToEndOfDay(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    public static Date setDateToStartOfDay(Date date) {
        return setTimeToZero(date);
    }

    public static Date setDayToDate(Date date, int day) {
        return set(date, Calendar.DAY_OF_MONTH, day);
    }

    public static Date setHourToDate(Date date, int hour) {
        return set(date, Calendar.HOUR_OF_DAY, hour);
    }

    /** The month is 1-based, as returned by getMonthFromDate. */
    public static Date setMonthToDate(Date date, int month) {
        return set(date, Calendar.MONTH, month - 1);
    }

    public static Date setTimeToZero(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date truncateTime(Date date) {
        return setTimeToZero(date);
    }
}
