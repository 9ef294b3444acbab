/*
 * Maps an RFP status to a numeric id, with NULL standing for an absent id, and converts back from
 * either the id or the constant name.
 */
package org.cyberix.model.rfp;

import java.util.Objects;

public enum RfpStatusEnum {

	/**
	 * Because its id is null and fromId compares with Objects.equals, fromId(null) returns NULL
	 * instead of throwing.
	 */
	NULL(null),
	OK(1L),
	KO(2L);

	private final Long id;

	RfpStatusEnum(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public static RfpStatusEnum fromId(Long id) {
		for (RfpStatusEnum status : values()) {
			if (Objects.equals(status.getId(), id)) {
				return status;
			}
		}
		throw new IllegalArgumentException("Unknown id: " + id);
	}

	/**
	 * Matches names ignoring case: "ko" gives KO and "null" gives NULL. A null argument matches
	 * nothing and throws.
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
