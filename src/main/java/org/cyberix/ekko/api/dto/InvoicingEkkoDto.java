/*
 * Bound by JAXB to the XML root element InvoicingEkko through its single field, customerCode,
 * which toString also shows; it implements Serializable, with serialVersionUID fixed at 1.
 */
package org.cyberix.ekko.api.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Customer whose invoicing is enabled or disabled.
 */
@XmlRootElement(name = "InvoicingEkko")
@XmlAccessorType(XmlAccessType.FIELD)
public class InvoicingEkkoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String customerCode;

	public InvoicingEkkoDto() {
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	@Override
	public String toString() {
		return "InvoicingEkkoDto [customerCode=" + customerCode + "]";
	}
}
