/*
 * Lists the fixed time steps, each with a numeric id and a length in minutes. Lookups by id, by
 * minutes or by name each scan values() in declaration order.
 */
package org.cyberix.model.rfp;

import java.util.Arrays;
import java.util.Objects;

public enum StepEnum {
    DixMinutes(1L,10),
    QuinzeMinutes(2L,15),
    SemiHoraire(3L,30),
    Horaire(4L,60),
    Journalier(5L,24*60),
    /**
     * This constant is declared last with id 6, so declaration order follows the ids, not the
     * durations.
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
     * For example 3L gives SemiHoraire; an unknown id throws IllegalArgumentException, and so does
     * null, since Objects.equals never matches null against the non-null ids.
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
     * Only an exact minute count matches: 30 gives SemiHoraire and 1440 gives Journalier, while 45
     * throws.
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
     * The name match ignores case, so "horaire" returns true; null returns false because
     * equalsIgnoreCase(null) is false.
     */
    public static boolean isValidStepParam(String stepParam) {
        for (StepEnum step : StepEnum.values()) {
            if (step.name().equalsIgnoreCase(stepParam)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same case-insensitive rule as isValidStepParam but returns the constant, and throws
     * IllegalArgumentException when none matches, null included.
     */
    public static StepEnum valueOfWithIgnoreCase(String value) {
        return Arrays.stream(StepEnum.values())
                .filter(e -> e.name().equalsIgnoreCase(value))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Invalid StepEnum : " + value));
    }

    public static boolean isValidStepIdParam(Long stepIdParam) {
        for (StepEnum step : StepEnum.values()) {
            if (Objects.equals(step.id,stepIdParam)) {
                return true;
            }
        }
        return false;
    }

}
