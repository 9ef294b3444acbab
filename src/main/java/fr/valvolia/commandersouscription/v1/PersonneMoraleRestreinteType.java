package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java pour PersonneMoraleRestreinteType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonneMoraleRestreinteType", propOrder = { "denominationSociale", "nomCommercial", "activiteCode",
		"secteurActiviteCode", "etablissementPrincipalNumSiret" })
public class PersonneMoraleRestreinteType {

	/**
	 * Dénomination sociale de l'établissement (raison sociale)
	 * 
	 */
	@XmlElement(required = true)
	protected String denominationSociale;

	/**
	 * Nom commercial de l'établissement (enseigne)
	 * 
	 */
	protected String nomCommercial;

	/**
	 * Code de la nomenclature d'activité française (NAF)
	 * 
	 */
	protected String activiteCode;

	/**
	 * Club d'activités auquel est rattaché le correspondant facturé (fichier
	 * SIRENE)
	 * 
	 */
	protected String secteurActiviteCode;

	/**
	 * Le Numéro SIRET est un numéro à 14 chiffres qui permet d'identifier un
	 * établissement. Il est composé du numéro SIREN (9 chiffres) suivi du NIC (5
	 * chiffres).
	 * 
	 */
	protected String etablissementPrincipalNumSiret;

	/**
	 * Obtient la valeur de la propriété denominationSociale.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDenominationSociale() {
		// Declared required, yet this is null until set. It is the only required field in this
		// restricted variant; activiteCode is optional here.
		return denominationSociale;
	}

	/**
	 * Définit la valeur de la propriété denominationSociale.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDenominationSociale(String value) {
		this.denominationSociale = value;
	}

	/**
	 * Obtient la valeur de la propriété nomCommercial.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNomCommercial() {
		return nomCommercial;
	}

	/**
	 * Définit la valeur de la propriété nomCommercial.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNomCommercial(String value) {
		this.nomCommercial = value;
	}

	/**
	 * Obtient la valeur de la propriété activiteCode.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getActiviteCode() {
		// In this type activiteCode is optional. In PersonneMoraleType it is required.
		return activiteCode;
	}

	/**
	 * Définit la valeur de la propriété activiteCode.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setActiviteCode(String value) {
		this.activiteCode = value;
	}

	/**
	 * Obtient la valeur de la propriété secteurActiviteCode.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSecteurActiviteCode() {
		return secteurActiviteCode;
	}

	/**
	 * Définit la valeur de la propriété secteurActiviteCode.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSecteurActiviteCode(String value) {
		this.secteurActiviteCode = value;
	}

	/**
	 * Le Numéro SIRET est un numéro à 14 chiffres qui permet d'identifier un
	 * établissement. Il est composé du numéro SIREN (9 chiffres) suivi du NIC (5
	 * chiffres).
	 * 
	 */
	public String getEtablissementPrincipalNumSiret() {
		// Stored as a String, which keeps leading zeros of the 14 digits. No length or digit check
		// is made here.
		return etablissementPrincipalNumSiret;
	}

	/**
	 * Définit la valeur de la propriété etablissementPrincipalNumSiret.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEtablissementPrincipalNumSiret(String value) {
		// The value is stored as given, with no format validation.
		this.etablissementPrincipalNumSiret = value;
	}

}
