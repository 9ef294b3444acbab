/*
 * Plain data holder for one e-invoice record: its id, the linked configuration details, a status
 * text and an error text, each read and written through a getter and setter pair with no checks.
 */
package com.obroto.factu;

public class CtEInvoiceDto {

	private Long id;
	private EInvoiceConfDetailsDto eInvoiceConfDetails;
	private String status;
	private String invoiceError;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public EInvoiceConfDetailsDto geteInvoiceConfDetails() {
		return eInvoiceConfDetails;
	}

	public void seteInvoiceConfDetails(EInvoiceConfDetailsDto eInvoiceConfDetails) {
		this.eInvoiceConfDetails = eInvoiceConfDetails;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInvoiceError() {
		return invoiceError;
	}

	public void setInvoiceError(String invoiceError) {
		this.invoiceError = invoiceError;
	}
}
