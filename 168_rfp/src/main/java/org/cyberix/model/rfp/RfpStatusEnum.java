/*
 * A three-valued status stored by id, where NULL carries a null id so an empty column round-trips
 * through fromId. fromId throws for any id other than null, 1 and 2.
 */
package org.cyberix.model.rfp;

import java.util.Objects;

public enum RfpStatusEnum {
    NULL(null),
    OK(1L),
    KO(2L);

    private final Long id;

    RfpStatusEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public static RfpStatusEnum fromId(Long id) {
        for (RfpStatusEnum status : values()) {
            if (Objects.equals(status.getId(), id)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown id: " + id);
    }
}
