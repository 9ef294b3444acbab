// Stand-in for the ETL tool's TalendDate routine: only the members this project uses.
package routines;

import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public class TalendDate {

    /** Adds {@code amount} years ("yyyy"), months ("MM") or days ("dd") to a date. */
    public static Date addDate(Date date, int amount, String pattern) {
        // Only yyyy, MM and dd are known to this stub and any other pattern throws, whereas
        // Talend's addDate also takes HH, mm, ss and SSS.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(calendarField(pattern), amount);
        return calendar.getTime();
    }

    /** {@code date1 - date2} in whole years, months or days of the calendar, whatever the daylight saving. */
    public static long diffDateIgnoreDST(Date date1, Date date2, String pattern) {
        ChronoUnit unit = calendarField(pattern) == Calendar.YEAR ? ChronoUnit.YEARS
                : calendarField(pattern) == Calendar.MONTH ? ChronoUnit.MONTHS : ChronoUnit.DAYS;
        return unit.between(date2.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                date1.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
    }

    private static int calendarField(String pattern) {
        switch (pattern) {
        case "yyyy":
            return Calendar.YEAR;
        case "MM":
            return Calendar.MONTH;
        case "dd":
            return Calendar.DAY_OF_MONTH;
        default:
            throw new IllegalArgumentException("Unknown date pattern: " + pattern);
        }
    }
}
