/*
 * JAXB-bound result holder whose single string field is serialized directly, because field access
 * is chosen instead of getters.
 */
package org.cyberix.api.dto.chequeEnergie;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Result of a cheque energie check carrying its result code only.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ChequeEnergieActionStatusChequeResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;

	/**
	 * JAXB needs this no-argument constructor to create the object when unmarshalling.
	 */
	public ChequeEnergieActionStatusChequeResult() {
		super();
	}

	public ChequeEnergieActionStatusChequeResult(String result) {
		super();
		this.result = result;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
