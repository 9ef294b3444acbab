// Stand-in for the billing platform extension's date helper org.cyberix.service.utils.DateUtils (a period is a calendar month): only the members this project uses.
package org.cyberix.service.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

public final class DateUtils {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_TIME_MS_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    public static final String DATE_TIME_MS_NOZONE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String PERIOD_PATTERN = "yyyyMM";
    private static final String SLM_PATTERN = "yyyy-MM";

    private DateUtils() {
    }

    public static Date toDate(LocalDateTime localDateTime) {
        return localDateTime == null ? null : Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date stringToDate(String value, String pattern) {
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /** First instant of the month of the given date. */
    public static LocalDateTime getStartDateOfPeriod(LocalDateTime date) {
        return date == null ? null : date.with(TemporalAdjusters.firstDayOfMonth()).with(LocalTime.MIN);
    }

    public static Date getStartDateOfPeriod(Date date) {
        return toDate(getStartDateOfPeriod(toLocalDateTime(date)));
    }

    /** Last second of the month of the given date. */
    public static LocalDateTime getEndDateOfPeriod(LocalDateTime date) {
        return date == null ? null : date.with(TemporalAdjusters.lastDayOfMonth()).with(LocalTime.of(23, 59, 59));
    }

    public static LocalDateTime getStartDateOfPeriodV2(Date date) {
        return getStartDateOfPeriod(toLocalDateTime(date));
    }

    public static LocalDateTime getEndDateOfPeriodV2(Date date) {
        return getEndDateOfPeriod(toLocalDateTime(date));
    }

    /** End of the period before the one that holds the given date. */
    public static LocalDateTime getDateOfLastPeriodEnd(LocalDateTime date) {
        return date == null ? null : getEndDateOfPeriod(date.minusMonths(1));
    }

    /** Start of the period after the one that holds the given date. */
    public static LocalDateTime getDateOfNextPeriodStart(LocalDateTime date) {
        return date == null ? null : getStartDateOfPeriod(date.plusMonths(1));
    }

    public static int getMonthBetween(LocalDateTime from, LocalDateTime to) {
        return (int) ChronoUnit.MONTHS.between(from, to);
    }

    public static String getPeriodAsString(Date date) {
        return formatDateWithPattern(date, PERIOD_PATTERN);
    }

    public static String formatDateForSLM(Date date) {
        return formatDateWithPattern(date, SLM_PATTERN);
    }

    public static Date addDay(Date date) {
        return date == null ? null : Date.from(date.toInstant().plus(1, ChronoUnit.DAYS));
    }

    public static Date subtractDays(Date date, int days) {
        return date == null ? null : Date.from(date.toInstant().minus(days, ChronoUnit.DAYS));
    }
}
