/*
 * Defines fixed time steps, each pairing a numeric id with a length in minutes, and offers lookups
 * by id, by minutes, or by constant name.
 */
package org.cyberix.model.rfp;

import java.util.Objects;

public enum StepEnum {
    DixMinutes(1L, 10),
    QuinzeMinutes(2L, 15),
    SemiHoraire(3L, 30),
    Horaire(4L, 60),
    Journalier(5L, 1440),
    /**
     * Ids do not follow duration order: this five-minute step has id 6.
     */
    CinqMinutes(6L, 5);

    private final Long id;
    private final int durationInMinutes;

    StepEnum(Long id, int durationInMinutes) {
        this.id = id;
        this.durationInMinutes = durationInMinutes;
    }

    public Long getId() {
        return id;
    }

    public int getDurationInMinutes() {
        return durationInMinutes;
    }

    /**
     * Scans all constants; a null or unmatched id throws IllegalArgumentException.
     */
    public static StepEnum fromId(Long id) {
        for (StepEnum status : StepEnum.values()) {
            if (Objects.equals(status.getId(), id)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown id: " + id);
    }

    /**
     * Durations are distinct, so at most one constant matches: 60 gives Horaire, while 45 throws.
     */
    public static StepEnum fromDurationInMinutes(int durationInMinutes) {
        for (StepEnum status : StepEnum.values()) {
            if (Objects.equals(status.getDurationInMinutes(), durationInMinutes)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown durationInMinutes: " + durationInMinutes);
    }


    /**
     * Compares against constant names ignoring case, so "horaire" is valid; null returns false.
     */
    public static boolean isValidStepParam(String stepParam) {
        for (StepEnum step : StepEnum.values()) {
            if (step.name().equalsIgnoreCase(stepParam)) {
                return true;
            }
        }
        return false;
    }
}
