/*
 * Pairs a ChequeEnergieStatusEnum status with a free-text message, as a JAXB root element bound
 * through its fields (XmlAccessType.FIELD), so the getters and setters take no part in the XML
 * mapping.
 */
package org.cyberix.api.dto.chequeEnergie;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ChequeEnergieActionStatus implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private ChequeEnergieStatusEnum status;
	private String message;
	
	

	/**
	 * JAXB needs a no-argument constructor to create instances when unmarshalling; both fields
	 * start null.
	 */
	public ChequeEnergieActionStatus() {
		super();
	}

	public ChequeEnergieActionStatus(ChequeEnergieStatusEnum status, String message) {
		super();
		this.status = status;
		this.message = message;
	}
	
	public ChequeEnergieStatusEnum getStatus() {
		return status;
	}
	public void setStatus(ChequeEnergieStatusEnum status) {
		this.status = status;
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

}
