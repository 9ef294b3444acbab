package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java pour PuissanceParClasseTemporelleType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PuissanceParClasseTemporelleType", propOrder = { "puissance" })
public class PuissanceParClasseTemporelleType {

	/**
	 * Caractéristiques de la puissance active
	 * 
	 */
	@XmlElement(required = true)
	protected PuissanceType puissance;

	/**
	 * Code de la classe temporelle ou référence technico-commerciale du
	 * mécanisme de tarification de la puissance souscrite
	 * 
	 */
	@XmlAttribute(name = "code", required = true)
	protected String code;

	/**
	 * Caractéristiques de la puissance active
	 * 
	 * @return possible object is {@link PuissanceType }
	 * 
	 */
	public PuissanceType getPuissance() {
		// Declared required, yet this returns null until set.
		return puissance;
	}

	/**
	 * Définit la valeur de la propriété puissance.
	 * 
	 * @param value
	 *            allowed object is {@link PuissanceType }
	 * 
	 */
	public void setPuissance(PuissanceType value) {
		this.puissance = value;
	}

	/**
	 * Code de la classe temporelle ou référence technico-commerciale du
	 * mécanisme de tarification de la puissance souscrite
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCode() {
		// Marshalled as the required attribute code, not as an element. It returns null until set.
		return code;
	}

	/**
	 * Définit la valeur de la propriété code.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCode(String value) {
		this.code = value;
	}

}
