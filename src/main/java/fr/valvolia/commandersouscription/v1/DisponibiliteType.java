package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Disponibilités pour la réalisation de l'intervention
 * 
 * <p>
 * Classe Java pour DisponibiliteType complex type.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="DisponibiliteType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="dateInterventionSouhaitee" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *         &lt;element name="heureInterventionSouhaitee" type="{http://www.w3.org/2001/XMLSchema}time" minOccurs="0"/>
 *         &lt;element name="creneauHoraireCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisponibiliteType", propOrder = { "dateInterventionSouhaitee", "heureInterventionSouhaitee", "creneauHoraireCode" })
public class DisponibiliteType {

	// Required xs:date; null produces a document that breaks the schema.
	@XmlElement(required = true)
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar dateInterventionSouhaitee;
	// xs:time, so only the time of day is serialised from the calendar; the element is optional.
	@XmlSchemaType(name = "time")
	protected XMLGregorianCalendar heureInterventionSouhaitee;
	// Free string with no check against any list of codes.
	protected String creneauHoraireCode;

	/**
	 * Obtient la valeur de la propriété dateInterventionSouhaitee.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDateInterventionSouhaitee() {
		return dateInterventionSouhaitee;
	}

	/**
	 * Définit la valeur de la propriété dateInterventionSouhaitee.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDateInterventionSouhaitee(XMLGregorianCalendar value) {
		this.dateInterventionSouhaitee = value;
	}

	/**
	 * Obtient la valeur de la propriété heureInterventionSouhaitee.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getHeureInterventionSouhaitee() {
		// Returns null when no hour was given.
		return heureInterventionSouhaitee;
	}

	/**
	 * Définit la valeur de la propriété heureInterventionSouhaitee.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setHeureInterventionSouhaitee(XMLGregorianCalendar value) {
		this.heureInterventionSouhaitee = value;
	}

	/**
	 * Obtient la valeur de la propriété creneauHoraireCode.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCreneauHoraireCode() {
		return creneauHoraireCode;
	}

	/**
	 * Définit la valeur de la propriété creneauHoraireCode.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCreneauHoraireCode(String value) {
		this.creneauHoraireCode = value;
	}

}
