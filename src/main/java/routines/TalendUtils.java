/*
 * Static helpers that convert between java.util.Date and java.time values in the system default
 * zone, parse date strings, build an SQL IN fragment, test membership in a semicolon list and
 * compute a billing treatment date. parseIsoDate delegates to parseDateWithPattern, which ends in
 * asDate, and dateTreatmentCalculation chains these with StringHandling and TalendDate helpers.
 * The only shared state is the logger.
 */
package routines;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TalendUtils {

    private static final Logger log = LoggerFactory.getLogger(TalendUtils.class.getSimpleName());

    /**
     * Bracketed sections are optional, so a bare yyyy-MM-dd matches, as does a date followed by a
     * space or 'T', hours and minutes, and optional seconds, millis and an offset such as +01:00
     * or Z.
     */
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd[[ ]['T']HH:mm[:ss][.SSS][XXX]]";

    public static Date parseIsoDate(String date) {
        return parseDateWithPattern(date, DEFAULT_PATTERN);
    }

    public static Date parseDateWithPattern(String date, String pattern) {
        LocalDateTime localDateTime = null;
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
        try {
            TemporalAccessor parsed = formatter.parse(date);
            // When an offset was parsed the instant is exact, so the system zone is not used.
            if (parsed.isSupported(ChronoField.OFFSET_SECONDS))
                return Date.from(OffsetDateTime.from(parsed).toInstant());
            // Date-only input has no time fields, so this throws and control moves to the
            // date-only fallback.
            localDateTime = LocalDateTime.from(parsed);
        } catch (Exception e) {
            try {
                // If this parse also fails, localDateTime stays null and the method returns null
                // instead of throwing.
                localDateTime = LocalDate.parse(date, formatter).atStartOfDay(ZoneId.systemDefault()).toLocalDateTime();
            } catch (Exception e1) {
                log.debug("unable de convert date : {} with pattern {}", date, pattern);
            }
        }
        return asDate(localDateTime);
    }

    /**
     * Convert an instance of {@link java.time.LocalDate} to
     * an instance of {@link java.util.Date} at the start of the day
     * in the current system default zone.
     */
    public static Date asDate(LocalDate localDate) {
        return localDate != null ? Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant()) : null;
    }

    /**
     * Convert an instance of {@link java.time.LocalDateTime} to
     * an instance of {@link java.util.Date} in the current system default zone.
     */
    public static Date asDate(LocalDateTime localDateTime) {
        return localDateTime != null ? Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant()) : null;
    }

    /**
     * Convert an instance of {@link java.util.Date} to
     * an instance of {@link java.time.LocalDate} in the current system default zone.
     */

    public static LocalDate asLocalDate(Date date) {
        // Calls getTime directly, so a null date throws NullPointerException, unlike asDate, which
        // maps null to null.
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Convert an instance of {@link java.util.Date} to
     * an instance of {@link java.time.LocalDateTime} in the current system default zone.
     */
    public static LocalDateTime asLocalDateTime(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    public static String inClauseFromString(String field, String ids, String delim) {
        if (ids == null || ids.isEmpty())
            return "";

        StringBuilder sb = new StringBuilder();
        // The leading " and " lets the result be appended to an existing WHERE clause.
        sb.append(" and ").append(field).append(" IN ").append("(");

        // delim is a regular expression for String.split, and single quotes are doubled; field
        // "x", ids "a;b'c" and delim ";" give " and x IN ('a','b''c')  ".
        for (String part : ids.split(delim))
            sb.append("'" + part.replace("'", "''") + "',");
        // Drops the trailing comma left by the last element.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")  ");

        return sb.toString();
    }

    public static boolean isNullOrEmpty(String value) {
        if (value == null || value.isEmpty())
            return true;
        else
            return false;
    }

    public static boolean containsValue(String element, String value) {
        log.debug("containsValue for x: {} in list: {} ", element, value);
        // value must be non-null because it is split before any check, and matching is exact per
        // item.
        List<String> list = Arrays.asList(value.split(";"));

        if (TalendUtils.isNullOrEmpty(element) || list.isEmpty())
            return false;
        log.debug("list.contains({}) {} ", element, list.contains(element));
        return list.contains(element);

    }

    public static Date dateTreatmentCalculation(Date endDate, int decalage, String billing_reference_day,
            String billing_reference_month, String rhytme, int delay) {
        log.debug(
                "dateTreatmentCalculation with [ endDate: {}, decalage: {}, day : {}, month: {}, rhytme : {}, delay : {}] ",
                endDate, decalage, billing_reference_day, billing_reference_month, rhytme, delay);
        // All later comparisons use this end date shifted by decalage days.
        LocalDateTime dateWithDecalage = asLocalDateTime(endDate).plusDays(decalage);

        String day = StringHandling.LPAD(billing_reference_day, 2, "0");
        // Rhythm "M" takes the month of the shifted date; any other rhythm takes the configured
        // billing month.
        String month = "M".equals(rhytme) ? dateWithDecalage.getMonthValue() + "" : billing_reference_month;

        String dateCalc = dateWithDecalage.getYear() + "-" + StringHandling.LPAD(month, 2, "0") + "-" + day;
        Date dateCalculee = parseIsoDate(dateCalc);

        // nbJours is the length in days of one period after the reference date: a year for rhythm
        // "A", otherwise a month, so a reference in January gives 31.
        int nbJours = (int) TalendDate.diffDateIgnoreDST(TalendDate.addDate(dateCalculee, 1, "A".equals(rhytme) ? "yyyy" : "MM"), dateCalculee, "dd");
        log.debug("nbJours : {} ", nbJours);
        Date dateCalculeeMinusDelay = TalendDate.addDate(dateCalculee, -1 * delay, "dd");
        // If the reference date minus delay is still after the shifted end date it is kept;
        // otherwise it moves forward one period.
        Date dateAjustee = dateCalculeeMinusDelay.after(asDate(dateWithDecalage)) ? dateCalculee
                : TalendDate.addDate(dateCalculee, nbJours, "dd");
        // Undoes the decalage shift applied at the start.
        Date dateTreatment = TalendDate.addDate(dateAjustee, -1 * decalage, "dd");

        // Guarantees a result strictly after endDate by adding one more period of nbJours days
        // when needed.
        dateTreatment = dateTreatment.after(endDate) ? dateTreatment : TalendDate.addDate(dateTreatment, nbJours, "dd");

        log.debug("date treatment calculated : {} ", dateTreatment);
        return dateTreatment;
    }

    /**
     * Null maps to 0; otherwise the zone conversions keep the same instant, so the result is the
     * date's epoch milliseconds floored to seconds.
     */
    public static long localDateToGMT(final Date date) {
        if (null == date) {
            return 0;
        }
        // Local time to GMT
        final ZonedDateTime localTime = ZonedDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
        return localTime.toOffsetDateTime().withOffsetSameInstant(ZoneOffset.UTC).toInstant().getEpochSecond();
    }

}
