/*
 * Time step of a series. Each constant carries a numeric id and its length in minutes, and can be
 * looked up by either value.
 */
package org.cyberix.model.rfp;

import java.util.Objects;

public enum StepEnum {

	DixMinutes(1L, 10),
	QuinzeMinutes(2L, 15),
	SemiHoraire(3L, 30),
	Horaire(4L, 60),
	/**
	 * A daily step is 24 × 60 = 1440 minutes.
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
		return id;
	}

	public int getDurationInMinutes() {
		return durationInMinutes;
	}

	/**
	 * Every id is non-null, so fromId(null) throws.
	 */
	public static StepEnum fromId(Long id) {
		for (StepEnum status : values()) {
			if (Objects.equals(status.getId(), id)) {
				return status;
			}
		}
		throw new IllegalArgumentException("Unknown id: " + id);
	}

	/**
	 * Durations are all distinct, so at most one constant matches: 30 gives SemiHoraire, while 45
	 * matches none and throws.
	 */
	public static StepEnum fromDurationInMinutes(int durationInMinutes) {
		for (StepEnum status : values()) {
			if (Objects.equals(status.getDurationInMinutes(), durationInMinutes)) {
				return status;
			}
		}
		throw new IllegalArgumentException("Unknown durationInMinutes: " + durationInMinutes);
	}

}
