// Stand-in for the billing platform's DateRange (a from/to date pair returned by date-range scripts).
package org.cyberix.admin.job;

import java.util.Date;

public class DateRange {

    private Date from;
    private Date to;

    public DateRange() {
    }

    public DateRange(Date from, Date to) {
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
}
