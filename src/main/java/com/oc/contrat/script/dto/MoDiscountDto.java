package com.oc.contrat.script.dto;

/**
 * Discount plan applied to the contract, by code.
 */
public class MoDiscountDto {
	/**
	 * The setter stores any value as given, including null, with no checks.
	 */
	private String code;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
