package com.cytemex.job.model;

/**
 * Code of the TypeFlux column of an ElecPodEvent line.
 */
public class TypeFlux {
	private String code;

	/**
	 * The empty constructor leaves code null until setCode is called.
	 */
	public TypeFlux() {
	}

	public TypeFlux(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
