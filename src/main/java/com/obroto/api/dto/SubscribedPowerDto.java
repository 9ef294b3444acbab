package com.obroto.api.dto;

import java.time.OffsetDateTime;

/**
 * One subscribed power value with its validity range, as stored in the subscribed power JSON.
 */
public class SubscribedPowerDto {
    /**
     * Both bounds are required and inclusive, and an entry missing either one never matches an
     * invoice date.
     */
    private OffsetDateTime from;
    private OffsetDateTime to;
    /**
     * The mapper appends the unit with no space, so 36 shows as "36kVA".
     */
    private Long longValue;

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

    public Long getLongValue() {
        return longValue;
    }

    public void setLongValue(Long longValue) {
        this.longValue = longValue;
    }
}
