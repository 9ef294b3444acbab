// Stand-in for the billing platform's Calendar entity (a yearly calendar of days): only the members this project uses.
package org.cyberix.model.catalog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.Year;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import javax.persistence.*;

@Entity
@Table(name = "cat_calendar")
public class Calendar extends org.cyberix.model.BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "cat_calendar_days", joinColumns = @JoinColumn(name = "calendar_id"), inverseJoinColumns = @JoinColumn(name = "day_id"))
    private List<DayInYear> days;

    public List<DayInYear> getDays() {
        return days;
    }

    public void setDays(List<DayInYear> days) {
        this.days = days;
    }

    /**
     * First calendar day strictly after the given date, at midnight; null when the calendar has no
     * days.
     */
    public Date nextCalendarDate(Date date) {
        if (date == null || days == null || days.isEmpty()) {
            return null;
        }
        LocalDateTime from = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
        LocalDate next = null;
        for (int year = from.getYear(); year <= from.getYear() + 1; year++) {
            for (DayInYear day : days) {
                Month month = Month.valueOf(day.getMonth().trim().toUpperCase());
                if (day.getDay() > month.length(Year.isLeap(year))) {
                    continue;
                }
                LocalDate candidate = LocalDate.of(year, month, day.getDay());
                if (candidate.atStartOfDay().isAfter(from) && (next == null || candidate.isBefore(next))) {
                    next = candidate;
                }
            }
        }
        return next == null ? null : Date.from(next.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
