package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java pour LongueUtilisationType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LongueUtilisationType", propOrder = { "contexteCode", "forfait" })
public class LongueUtilisationType {

	/**
	 * Contexte de la longue utilisation
	 * 
	 */
	@XmlElement(required = true)
	protected String contexteCode;

	/**
	 * Durée du forfait de longue utilisation
	 * 
	 */
	protected DureeType forfait;

	/**
	 * Obtient la valeur de la propriété contexteCode.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getContexteCode() {
		// Declared required, but this returns null until set. Marshalling does not reject null
		// here.
		return contexteCode;
	}

	/**
	 * Définit la valeur de la propriété contexteCode.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setContexteCode(String value) {
		this.contexteCode = value;
	}

	/**
	 * Durée du forfait de longue utilisation
	 * 
	 * @return possible object is {@link DureeType }
	 * 
	 */
	public DureeType getForfait() {
		// This is optional, so it returns null when no package duration was sent.
		return forfait;
	}

	/**
	 * Définit la valeur de la propriété forfait.
	 * 
	 * @param value
	 *            allowed object is {@link DureeType }
	 * 
	 */
	public void setForfait(DureeType value) {
		this.forfait = value;
	}

}
