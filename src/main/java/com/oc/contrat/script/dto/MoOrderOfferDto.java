package com.oc.contrat.script.dto;

/**
 * Offer of the order line, by code; id is a boxed Long and may be null.
 */
public class MoOrderOfferDto {
	/**
	 * Plain holder: both setters store any value, null included, unchecked.
	 */
	private String code;
	private Long id;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
}
