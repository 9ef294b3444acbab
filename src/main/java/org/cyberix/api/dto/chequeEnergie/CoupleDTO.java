package org.cyberix.api.dto.chequeEnergie;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Couple de champs d'un chèque énergie : champ1 (code de souscription) et champ2 (code client).
 * Deux couples aux mêmes champs sont égaux, pour qu'un couple envoyé deux fois ne soit signalé
 * qu'une fois.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CoupleDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, but JAXB still binds both fields because the access type is FIELD.
	 */
	String champ1;

	String champ2;

	public CoupleDTO() {
		super();
	}

	public CoupleDTO(String champ1, String champ2) {
		super();
		this.champ1 = champ1;
		this.champ2 = champ2;
	}

	public String getChamp1() {
		return champ1;
	}

	public void setChamp1(String champ1) {
		this.champ1 = champ1;
	}

	public String getChamp2() {
		return champ2;
	}

	public void setChamp2(String champ2) {
		this.champ2 = champ2;
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal couples share a hash and a HashSet
		// keeps only one of them. Either field may be null.
		return Objects.hash(champ1, champ2);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CoupleDTO)) {
			return false;
		}
		CoupleDTO other = (CoupleDTO) obj;
		return Objects.equals(champ1, other.champ1) && Objects.equals(champ2, other.champ2);
	}

	@Override
	public String toString() {
		// A null field prints as the word null, for example (A1, null).
		return "(" + champ1 + ", " + champ2 + ")";
	}
}
