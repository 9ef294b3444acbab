/*
 * Carries a reference string and a list of CoupleDTO entries, bound to XML through its fields. The
 * no-argument constructor sets both fields to non-null defaults, while the two-argument
 * constructor stores whatever it is given. toString renders both for logs or messages.
 */
package org.cyberix.api.dto.chequeEnergie;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections.CollectionUtils;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ChequeEnergieDto implements Serializable{

	private static final long serialVersionUID = 1L;
	
	String reference;
	
	List<CoupleDTO> couples;

	public ChequeEnergieDto() {
		super();
		this.reference = "";
		this.couples = new ArrayList<CoupleDTO>();
	}

	public ChequeEnergieDto(String reference, List<CoupleDTO> couples) {
		super();
		this.reference = reference;
		this.couples = couples;
	}
	
	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public List<CoupleDTO> getCouples() {
		return couples;
	}

	public void setCouples(List<CoupleDTO> couples) {
		this.couples = couples;
	}
	/**
	 * Builds the text in one pass. For reference R and couples A and B the result is "reference :
	 * R", a newline, then "couples : [A, B]"; a null reference prints as "null".
	 */
	@Override
	public String toString() {
		StringBuilder toStringBuilder = new StringBuilder();
		toStringBuilder.append("reference : ").append(this.reference).append("\n");
		toStringBuilder.append("couples : [");

		// CollectionUtils.isNotEmpty treats null and empty alike, so both print as "couples : []".
		if(CollectionUtils.isNotEmpty(this.couples)) {
			boolean firstOne = true;
			for(CoupleDTO couple : this.couples) {
				// The separator goes before every element except the first, so the list never ends
				// with a trailing comma.
				if(!firstOne) toStringBuilder.append(", ");
				// A null element in the list would throw NullPointerException here.
				toStringBuilder.append(couple.toString());
				firstOne = false;
			}
		}
		toStringBuilder.append("]");
		
		return toStringBuilder.toString();
	}

	
}
