/*
 * Pairs each step with a numeric id and its length in minutes. fromId scans the constants for an
 * equal id and otherwise throws IllegalArgumentException, including for null, since no constant
 * has a null id.
 */
package org.cyberix.model.rfp;

import java.util.Objects;

public enum StepEnum {
    DixMinutes(1L, 10),
    QuinzeMinutes(2L, 15),
    SemiHoraire(3L, 30),
    Horaire(4L, 60),
    /**
     * 24 * 60 gives 1440 minutes for one day.
     */
    Journalier(5L, 24 * 60),
    CinqMinutes(6L, 5);

    private final Long id;
    private final int durationInMinutes;

    StepEnum(Long id, int durationInMinutes) {
        this.id = id;
        this.durationInMinutes = durationInMinutes;
    }

    public Long getId() {
        return this.id;
    }

    public int getDurationInMinutes() {
        return this.durationInMinutes;
    }

    public static StepEnum fromId(Long id) {
        for (StepEnum status : values()) {
            if (Objects.equals(status.getId(), id)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown id: " + id);
    }
}
