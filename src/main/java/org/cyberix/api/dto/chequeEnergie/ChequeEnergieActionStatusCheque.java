/*
 * Carries a code and a set of invalid CoupleDTO entries, bound to XML by JAXB through its fields.
 * Because the entries sit in a HashSet, duplicate detection rests on CoupleDTO's equals and
 * hashCode.
 */
package org.cyberix.api.dto.chequeEnergie;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ChequeEnergieActionStatusCheque implements Serializable{

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Starts as an empty set, so an instance built with the no-argument constructor never holds
	 * null here. The two-argument constructor and the setter store the given set as is, null
	 * included.
	 */
	private Set<CoupleDTO> invalides = new HashSet<CoupleDTO>();
	
	public ChequeEnergieActionStatusCheque() {
		super();
	}

	public ChequeEnergieActionStatusCheque(String code, Set<CoupleDTO> invalides) {
		super();
		this.code = code;
		this.invalides = invalides;
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public Set<CoupleDTO> getInvalides() {
		return invalides;
	}
	public void setInvalides(Set<CoupleDTO> invalides) {
		this.invalides = invalides;
	}
	
	
}
