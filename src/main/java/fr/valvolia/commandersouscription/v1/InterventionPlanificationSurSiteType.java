package fr.valvolia.commandersouscription.v1;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.CreneauHoraireType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Type représentant la planification d'une intervention sur site
 * 
 * <p>
 * Classe Java pour InterventionPlanificationSurSiteType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InterventionPlanificationSurSiteType", propOrder = { "heureDebutPrevue", "heureFinPrevue",
		"creneauHorairePrevu" })
public class InterventionPlanificationSurSiteType {

	/**
	 * Heure de début prévue
	 * 
	 */
	@XmlElement(required = true)
	@XmlSchemaType(name = "time")
	protected XMLGregorianCalendar heureDebutPrevue;

	/**
	 * Heure de fin prévue
	 * 
	 */
	@XmlSchemaType(name = "time")
	protected XMLGregorianCalendar heureFinPrevue;

	/**
	 * Créneau horaire prévu
	 * 
	 */
	protected CreneauHoraireType creneauHorairePrevu;

	/**
	 * Obtient la valeur de la propriété heureDebutPrevue.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getHeureDebutPrevue() {
		// Declared required, yet this returns null until a value is set or unmarshalled. Nothing
		// here checks it.
		return heureDebutPrevue;
	}

	/**
	 * Définit la valeur de la propriété heureDebutPrevue.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setHeureDebutPrevue(XMLGregorianCalendar value) {
		// Only the time of day is stored, because the schema type is time. Pair it with datePrevue
		// in the parent type to get a full instant.
		this.heureDebutPrevue = value;
	}

	/**
	 * Obtient la valeur de la propriété heureFinPrevue.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getHeureFinPrevue() {
		// This is optional, so it returns null when no end time was sent.
		return heureFinPrevue;
	}

	/**
	 * Définit la valeur de la propriété heureFinPrevue.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setHeureFinPrevue(XMLGregorianCalendar value) {
		this.heureFinPrevue = value;
	}

	/**
	 * Obtient la valeur de la propriété creneauHorairePrevu.
	 * 
	 * @return possible object is {@link CreneauHoraireType }
	 * 
	 */
	public CreneauHoraireType getCreneauHorairePrevu() {
		// This is optional and may be null. It is independent of the start and end hours, and no
		// consistency between them is enforced here.
		return creneauHorairePrevu;
	}

	/**
	 * Définit la valeur de la propriété creneauHorairePrevu.
	 * 
	 * @param value
	 *            allowed object is {@link CreneauHoraireType }
	 * 
	 */
	public void setCreneauHorairePrevu(CreneauHoraireType value) {
		this.creneauHorairePrevu = value;
	}

}
