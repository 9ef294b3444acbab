/*
 * Plain data holder pairing an id and an EInvoiceConfDto with a single string of values, exposed
 * through unchecked getters and setters.
 */
package com.obroto.factu;

public class EInvoiceConfDetailsDto {

	private Long id;
	private EInvoiceConfDto conf;
	private String values;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public EInvoiceConfDto getConf() {
		return conf;
	}

	public void setConf(EInvoiceConfDto conf) {
		this.conf = conf;
	}

	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}

}
