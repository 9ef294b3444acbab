/*
 * JAXB binds this class to the XML root element ApplyChargesEkko through its fields, not its
 * getters. It carries an order number, an operation date and the charge lines. The lines start as
 * an empty list, so a new object can be filled with getLines().add without a null check.
 */
package org.cyberix.ekko.api.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Charges to apply to an Ekko order: the order number (subscription code), the operation date and
 * the charge lines.
 */
@XmlRootElement(name = "ApplyChargesEkko")
@XmlAccessorType(XmlAccessType.FIELD)
public class ApplyChargesEkkoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderNumber;
	private Date operationDate;
	/**
	 * The wrapper annotation nests the items inside an element named after the field, lines, and
	 * writes each item as a line element.
	 */
	@XmlElementWrapper
	@XmlElement(name = "line")
	private List<LineOrderEkkoDto> lines = new ArrayList<LineOrderEkkoDto>();

	public ApplyChargesEkkoDto() {
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public Date getOperationDate() {
		return operationDate;
	}

	public void setOperationDate(Date operationDate) {
		this.operationDate = operationDate;
	}

	public List<LineOrderEkkoDto> getLines() {
		return lines;
	}

	public void setLines(List<LineOrderEkkoDto> lines) {
		this.lines = lines;
	}

	@Override
	public String toString() {
		return "ApplyChargesEkkoDto [orderNumber=" + orderNumber + ", operationDate=" + operationDate + ", lines=" + lines + "]";
	}
}
