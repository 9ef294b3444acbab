package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour PersonneMoraleRestreinteType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="PersonneMoraleRestreinteType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="denominationSociale" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="nomCommercial" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="activiteCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="secteurActiviteCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="etablissementPrincipalNumSiret" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonneMoraleRestreinteType", propOrder = { "denominationSociale", "nomCommercial", "activiteCode", "secteurActiviteCode",
		"etablissementPrincipalNumSiret" })
public class PersonneMoraleRestreinteType {

	// The only required field here. activiteCode is optional in this restricted variant, unlike in
	// PersonneMoraleType.
	@XmlElement(required = true)
	protected String	denominationSociale;

	// Optional. Null omits the element.
	protected String	nomCommercial;

	// Optional here, so null is valid output. Do not mix this class up with PersonneMoraleType,
	// where the same field is required.
	protected String	activiteCode;

	protected String	secteurActiviteCode;

	// Plain string with no length or digit check in this class. Any validation rests with the
	// schema or the caller.
	protected String	etablissementPrincipalNumSiret;

	/**
	 * Obtient la valeur de la propriété denominationSociale.
	 * 
	 * @return
	 *         possible object is
	 *         {@link String }
	 * 
	 */
	public String getDenominationSociale() {
		// May return null when the value was never set or unmarshalled.
		return denominationSociale;
	}

	/**
	 * Définit la valeur de la propriété denominationSociale.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setDenominationSociale(String value) {
		this.denominationSociale = value;
	}

	/**
	 * Obtient la valeur de la propriété nomCommercial.
	 * 
	 * @return
	 *         possible object is
	 *         {@link String }
	 * 
	 */
	public String getNomCommercial() {
		return nomCommercial;
	}

	/**
	 * Définit la valeur de la propriété nomCommercial.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setNomCommercial(String value) {
		this.nomCommercial = value;
	}

	/**
	 * Obtient la valeur de la propriété activiteCode.
	 * 
	 * @return
	 *         possible object is
	 *         {@link String }
	 * 
	 */
	public String getActiviteCode() {
		return activiteCode;
	}

	/**
	 * Définit la valeur de la propriété activiteCode.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setActiviteCode(String value) {
		this.activiteCode = value;
	}

	/**
	 * Obtient la valeur de la propriété secteurActiviteCode.
	 * 
	 * @return
	 *         possible object is
	 *         {@link String }
	 * 
	 */
	public String getSecteurActiviteCode() {
		return secteurActiviteCode;
	}

	/**
	 * Définit la valeur de la propriété secteurActiviteCode.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setSecteurActiviteCode(String value) {
		this.secteurActiviteCode = value;
	}

	/**
	 * Obtient la valeur de la propriété etablissementPrincipalNumSiret.
	 * 
	 * @return
	 *         possible object is
	 *         {@link String }
	 * 
	 */
	public String getEtablissementPrincipalNumSiret() {
		return etablissementPrincipalNumSiret;
	}

	/**
	 * Définit la valeur de la propriété etablissementPrincipalNumSiret.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setEtablissementPrincipalNumSiret(String value) {
		this.etablissementPrincipalNumSiret = value;
	}

}
