/*
 * Maps RFP statuses to numeric ids and to names, with NULL standing for an absent id. Both lookups
 * throw IllegalArgumentException when nothing matches.
 */
package org.cyberix.model.rfp;

import java.util.Objects;

public enum RfpStatusEnum {

    NULL(null),
    OK(1L),
    KO(2L),
    TO_TREAT(3L),
    TREATED(4L);

    private final Long id;

    RfpStatusEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /**
     * Objects.equals lets a null id match NULL without throwing. For example, fromId(3L) gives
     * TO_TREAT and fromId(9L) throws.
     */
    public static RfpStatusEnum fromId(Long id) {
        for (RfpStatusEnum status : values()) {
            if (Objects.equals(status.getId(), id)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown id: " + id);
    }
    /**
     * Matches constant names case-insensitively, so "ok" gives OK; a null argument matches nothing
     * and throws.
     */
    public static RfpStatusEnum fromString(String status) {
        for (RfpStatusEnum rfpStatusEnum : values()) {
            if (rfpStatusEnum.name().equalsIgnoreCase(status)) {
                return rfpStatusEnum;
            }
        }
        throw new IllegalArgumentException("Unknown status: " + status);
    }

}
