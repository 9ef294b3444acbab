package com.oc.contrat.script.dto;

import java.math.BigDecimal;

/**
 * Product subscribed on the contract, by code, with its quantity (may be null).
 */
public class MoProductDto {
	private String code;
	/**
	 * BigDecimal keeps fractional quantities exact, but a null quantity must be handled before any
	 * arithmetic.
	 */
	private BigDecimal quantity;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public BigDecimal getQuantity() {
		return quantity;
	}
	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}
}
