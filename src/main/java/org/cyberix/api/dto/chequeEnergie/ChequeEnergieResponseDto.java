/*
 * Holds a response code and, optionally, a set of invalid CoupleDTO entries, bound to XML through
 * its fields. toString turns them into a one-line message.
 */
package org.cyberix.api.dto.chequeEnergie;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ChequeEnergieResponseDto implements Serializable {

	private static final long serialVersionUID = 1L;
	
	String code;
	
	Set<CoupleDTO> invalides;

	public ChequeEnergieResponseDto(String code, Set<CoupleDTO> invalides) {
		super();
		this.code = code;
		this.invalides = invalides;
	}
	
	/**
	 * Leaves invalides null, unlike ChequeEnergieActionStatusCheque, which starts with an empty
	 * set.
	 */
	public ChequeEnergieResponseDto(String code) {
		super();
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}

	public Set<CoupleDTO> getInvalides() {
		return invalides;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setInvalides(Set<CoupleDTO> invalides) {
		this.invalides = invalides;
	}
	
	
	@Override
	public String toString() {
		StringBuilder messageBuilder = new StringBuilder();
		// A null code is skipped rather than printed as "null", so the message may then begin with
		// the space below.
		if(code != null)
			messageBuilder.append("code : ").append(code);
		// A null or empty set adds nothing, so a code-only response prints just "code : X".
		if(invalides != null && invalides.size() > 0) {
			messageBuilder.append(" ");
			messageBuilder.append("Couples invalides : [");
			for(CoupleDTO couple : invalides) {
				// Each couple is followed by ", ", so code X with couples A and B gives "code : X
				// Couples invalides : [A, B, ]". HashSet order decides the sequence.
				messageBuilder.append(couple.toString()).append(", ");
			}
			messageBuilder.append("]");
		}
		return messageBuilder.toString();
	}
	
}
