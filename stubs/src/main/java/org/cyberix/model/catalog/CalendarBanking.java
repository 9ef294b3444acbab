// Stand-in for the billing platform's CalendarBanking entity (a year's banking calendar, weekends off): only the members this project uses.
package org.cyberix.model.catalog;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class CalendarBanking extends Calendar {

    private static final long serialVersionUID = 1L;

    @Temporal(TemporalType.DATE)
    @Column(name = "start_date")
    private Date startDate;

    @Temporal(TemporalType.DATE)
    @Column(name = "end_date")
    private Date endDate;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /** Whether the date is a working day of this calendar: not a Saturday or a Sunday. */
    public boolean isBankWorkingDate(Date date) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(java.util.Calendar.DAY_OF_WEEK);
        return day != java.util.Calendar.SATURDAY && day != java.util.Calendar.SUNDAY;
    }
}
