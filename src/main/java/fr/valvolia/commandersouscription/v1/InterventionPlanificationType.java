package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Type représentant la planification d'une intervention
 * 
 * <p>
 * Classe Java pour InterventionPlanificationType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InterventionPlanificationType", propOrder = { "datePrevue", "surSite" })
public class InterventionPlanificationType {

	/**
	 * Date d'intervention prévue
	 * 
	 */
	@XmlElement(required = true)
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar datePrevue;

	/**
	 * Type représentant la planification d'une intervention sur site
	 * 
	 */
	protected fr.melrinex.sge.b2b.services.commandersouscription.v1.InterventionPlanificationSurSiteType surSite;

	/**
	 * Obtient la valeur de la propriété datePrevue.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDatePrevue() {
		// Declared required with the schema type date, so only the day fields are relevant. This
		// returns null until set.
		return datePrevue;
	}

	/**
	 * Définit la valeur de la propriété datePrevue.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDatePrevue(XMLGregorianCalendar value) {
		this.datePrevue = value;
	}

	/**
	 * Type représentant la planification d'une intervention sur site
	 * 
	 * @return possible object is
	 *         {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.InterventionPlanificationSurSiteType }
	 * 
	 */
	public fr.melrinex.sge.b2b.services.commandersouscription.v1.InterventionPlanificationSurSiteType getSurSite() {
		// The field type is the fr.melrinex class of that name, not the
		// InterventionPlanificationSurSiteType in this package. Values built with this package's
		// ObjectFactory do not fit here.
		return surSite;
	}

	/**
	 * Définit la valeur de la propriété surSite.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.InterventionPlanificationSurSiteType }
	 * 
	 */
	public void setSurSite(fr.melrinex.sge.b2b.services.commandersouscription.v1.InterventionPlanificationSurSiteType value) {
		// The argument must come from the fr.melrinex package. Passing null leaves the optional
		// surSite element out of the output.
		this.surSite = value;
	}

}
