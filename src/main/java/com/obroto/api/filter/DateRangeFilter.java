package com.obroto.api.filter;

/**
 * Request filter on a date column; from and to are yyyy-MM-dd texts, either may be left out.
 */
public class DateRangeFilter {

    /**
     * Both values are kept as text, and nothing here checks the yyyy-MM-dd form.
     */
    private String from;
    private String to;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
