// Stand-in for the billing platform's DatePeriod (a validity period of a custom-field value): only the members this project uses.
package org.cyberix.model;

import java.io.Serializable;
import java.util.Date;

public class DatePeriod implements Serializable, Comparable<DatePeriod> {

    private static final long serialVersionUID = 1L;

    private Date from;

    private Date to;

    public DatePeriod() {
    }

    public DatePeriod(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    /** Whether date falls inside the period, from inclusive and to exclusive, an open end matching anything. */
    public boolean isCorrespondsToPeriod(Date date) {
        if (date == null) {
            return from == null && to == null;
        }
        return (from == null || !date.before(from)) && (to == null || date.before(to));
    }

    public boolean isCorrespondsToPeriod(Date startDate, Date endDate, boolean strictMatch) {
        if (strictMatch) {
            return same(from, startDate) && same(to, endDate);
        }
        return (startDate == null || to == null || startDate.before(to)) && (endDate == null || from == null || endDate.after(from));
    }

    public boolean isEmpty() {
        return from == null && to == null;
    }

    private static boolean same(Date a, Date b) {
        return a == null ? b == null : b != null && a.getTime() == b.getTime();
    }

    @Override
    public String toString() {
        return "DatePeriod[from=" + from + ", to=" + to + "]";
    }

    /** Orders periods by start (an open start first), then by end (an open end last). */
    @Override
    public int compareTo(DatePeriod other) {
        int c = compare(from, other.from, -1);
        return c != 0 ? c : compare(to, other.to, 1);
    }

    private static int compare(Date a, Date b, int nullOrder) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? nullOrder : -nullOrder);
        }
        return a.compareTo(b);
    }
}
