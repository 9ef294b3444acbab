package com.obroto.api.dto;

import java.time.OffsetDateTime;

/**
 * One subscribed power class (for example HP) with its validity range, as stored in the subscribed
 * power JSON.
 */
public class SubscribedPowerClassDto {
    /**
     * Both bounds are required and inclusive, and an entry missing either one never matches an
     * invoice date.
     */
    private OffsetDateTime from;
    private OffsetDateTime to;
    /**
     * This is the class label, such as HP, and the mapper appends ":" to it.
     */
    private String string;

    public OffsetDateTime getFrom() {
        return from;
    }

    public void setFrom(OffsetDateTime from) {
        this.from = from;
    }

    public OffsetDateTime getTo() {
        return to;
    }

    public void setTo(OffsetDateTime to) {
        this.to = to;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }
}
