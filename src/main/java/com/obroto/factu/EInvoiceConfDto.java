/*
 * Mutable bean carrying an id and a code; the getters and setters do no validation or defaulting.
 */
package com.obroto.factu;

/**
 * E-invoice configuration referred to by EInvoiceConfDetailsDto.
 */
public class EInvoiceConfDto {

	private Long id;
	private String code;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
