// Stand-in for the billing platform's CalendarBankingService (banking calendar: business days are Monday to Friday): only the members this project uses.
package org.cyberix.service.catalog.impl;

import java.util.Calendar;
import java.util.Date;

import javax.ejb.Stateless;

import org.cyberix.service.base.BaseService;

@Stateless
public class CalendarBankingService extends BaseService {

    /** The banking calendar whose period holds the date, or null when there is none. */
    public org.cyberix.model.catalog.CalendarBanking getBankingCalendarByDate(Date date) {
        java.util.List<org.cyberix.model.catalog.CalendarBanking> calendars = org.cyberix.start.Jpa.entityManager()
                .createQuery("select c from CalendarBanking c where c.startDate <= :date and c.endDate >= :date",
                        org.cyberix.model.catalog.CalendarBanking.class)
                .setParameter("date", date).setMaxResults(1).getResultList();
        return calendars.isEmpty() ? null : calendars.get(0);
    }

    /** Whether the date is a banking working day (same as isBusinessDay). */
    public boolean isBankWorkingDate(Date date) {
        return isBusinessDay(date);
    }

    /** The first banking working day after the date. */
    public Date getNextBankWorkingDate(Date date) {
        return addBusinessDaysToDate(date, 1);
    }

    /** The last banking working day before the date. */
    public Date getPreviousBankWorkingDate(Date date) {
        return addBusinessDaysToDate(date, -1);
    }

    /** Whether the date is a banking business day (not a Saturday or a Sunday). */
    public boolean isBusinessDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
    }

    /** The date moved by that many business days (backwards when negative). */
    public Date addBusinessDaysToDate(Date date, Integer nbDays) {
        if (date == null || nbDays == null) {
            return date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int step = nbDays < 0 ? -1 : 1;
        int remaining = Math.abs(nbDays);
        while (remaining > 0) {
            calendar.add(Calendar.DAY_OF_MONTH, step);
            if (isBusinessDay(calendar.getTime())) {
                remaining--;
            }
        }
        return calendar.getTime();
    }
}
