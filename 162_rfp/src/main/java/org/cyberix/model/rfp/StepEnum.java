/*
 * Lists the time steps a value can be grouped by, each with a numeric id and its length in
 * minutes. The two lookups return the step matching an id or a duration and throw
 * IllegalArgumentException when none matches, while the two validity checks answer the same kind
 * of question with a boolean and never throw.
 */
package org.cyberix.model.rfp;

import java.util.Objects;

public enum StepEnum {
    DixMinutes(1L, 10),
    QuinzeMinutes(2L, 15),
    SemiHoraire(3L, 30),
    Horaire(4L, 60),
    Journalier(5L, 1440),
    CinqMinutes(6L, 5);

    private final Long id;
    private final int durationInMinutes;

    private StepEnum(Long id, int durationInMinutes) {
        this.id = id;
        this.durationInMinutes = durationInMinutes;
    }

    public Long getId() {
        return id;
    }

    public int getDurationInMinutes() {
        return durationInMinutes;
    }

    public static StepEnum fromId(Long id) {
        for (StepEnum status : values()) {
            // Objects.equals makes a null id match no step, so fromId(null) reaches the exception.
            if (Objects.equals(status.getId(), id)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown id: " + id);
    }

    public static StepEnum fromDurationInMinutes(int durationInMinutes) {
        for (StepEnum status : values()) {
            // For example, 30 returns SemiHoraire, while 45 matches no step and throws.
            if (Objects.equals(status.getDurationInMinutes(), durationInMinutes)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown durationInMinutes: " + durationInMinutes);
    }

    public static boolean isValidStepParam(String stepParam) {
        for (StepEnum step : values()) {
            // This compares the constant's name ignoring case, so "horaire" or "HORAIRE" both give
            // true; a null parameter never matches and gives false.
            if (step.name().equalsIgnoreCase(stepParam)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidStepIdParam(Long stepIdParam) {
        for (StepEnum step : values()) {
            if (Objects.equals(step.id, stepIdParam)) {
                return true;
            }
        }
        return false;
    }
}
