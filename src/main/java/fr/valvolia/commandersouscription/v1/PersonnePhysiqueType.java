package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java pour PersonnePhysiqueType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonnePhysiqueType", propOrder = { "civilite", "nom", "prenom" })
public class PersonnePhysiqueType {

	/**
	 * Civilité The type "CiviliteAbreviationType" may be used for titles which
	 * is abbreviated such as for example : M, Mme, Pr,mlle. Format : Alphabetic
	 * 
	 */
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected fr.melrinex.sge.b2b.services.commandersouscription.v1.CiviliteAbreviationType civilite;

	/**
	 * Nom de naissance
	 * 
	 */
	@XmlElement(required = true)
	protected String nom;

	/**
	 * Prenom de naissance
	 * 
	 */
	protected String prenom;

	/**
	 * Obtient la valeur de la propriété civilite.
	 * 
	 * @return possible object is
	 *         {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.CiviliteAbreviationType }
	 * 
	 */
	public fr.melrinex.sge.b2b.services.commandersouscription.v1.CiviliteAbreviationType getCivilite() {
		// The type is the fr.melrinex CiviliteAbreviationType, mapped from an XML string. This returns
		// null until set, although the element is declared required.
		return civilite;
	}

	/**
	 * Définit la valeur de la propriété civilite.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.CiviliteAbreviationType }
	 * 
	 */
	public void setCivilite(fr.melrinex.sge.b2b.services.commandersouscription.v1.CiviliteAbreviationType value) {
		this.civilite = value;
	}

	/**
	 * Obtient la valeur de la propriété nom.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNom() {
		// Declared required, yet this returns null until set.
		return nom;
	}

	/**
	 * Définit la valeur de la propriété nom.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNom(String value) {
		this.nom = value;
	}

	/**
	 * Obtient la valeur de la propriété prenom.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPrenom() {
		// This is optional and may be null.
		return prenom;
	}

	/**
	 * Définit la valeur de la propriété prenom.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPrenom(String value) {
		this.prenom = value;
	}

}
