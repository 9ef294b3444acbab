/*
 * Describes one period by an id and from/to bounds kept as "yyyy-MM-dd" strings. getFromDate and
 * getToDate parse those strings into Date on each call.
 */
package org.cyberix.api.dto.simulation;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PeriodDto implements Serializable {

    private static final long serialVersionUID = 1L;

    String periodId;
    String from;
    String to;

    /**
     * Empty bounds do not parse, so getFromDate and getToDate return null on a default instance.
     */
    public PeriodDto() {
        this.periodId = "";
        this.from = "";
        this.to = "";
    }

    public PeriodDto(String periodId, String from, String to) {
        this.periodId = periodId;
        this.from = from;
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    /**
     * A new formatter is built on each call. A ParseException turns into null, so an empty or
     * malformed bound reads as no date.
     */
    public Date getFromDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return sdf.parse(from);
        } catch (ParseException e) {
            return null;
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /**
     * Parses the upper bound the same way as getFromDate and independently of it, so one bound can
     * parse while the other yields null.
     */
    public Date getToDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return sdf.parse(to);
        } catch (ParseException e) {
            return null;
        }
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }
}
