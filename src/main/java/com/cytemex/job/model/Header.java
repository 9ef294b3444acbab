package com.cytemex.job.model;

/**
 * Header row that ElecPodPuissanceSouscrite lines point to by id.
 */
public class Header {
	/**
	 * Boxed, so it stays null when built with the no-arg constructor.
	 */
	private Integer id;

	public Header() {
	}

	public Header(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
