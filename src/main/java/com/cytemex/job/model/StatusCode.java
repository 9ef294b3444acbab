package com.cytemex.job.model;

/**
 * Code of the StatusCode column of an ElecPodEvent line.
 */
public class StatusCode {
	private String code;

	/**
	 * The empty constructor leaves code null until setCode is called.
	 */
	public StatusCode() {
	}

	public StatusCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
