package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Classe Java pour InterventionPlanificationType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="InterventionPlanificationType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="datePrevue" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *         &lt;element name="surSite" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}InterventionPlanificationSurSiteType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InterventionPlanificationType", propOrder = { "datePrevue", "surSite" })
public class InterventionPlanificationType {

	// Mapped as xs:date, so only the date fields of the calendar are meaningful. Required by the
	// schema but not checked on set.
	@XmlElement(required = true)
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar datePrevue;

	// Optional on-site details. Null means only the planned date is sent.
	protected InterventionPlanificationSurSiteType surSite;

	/**
	 * Obtient la valeur de la propriété datePrevue.
	 * 
	 * @return
	 *         possible object is
	 *         {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDatePrevue() {
		return datePrevue;
	}

	/**
	 * Définit la valeur de la propriété datePrevue.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDatePrevue(XMLGregorianCalendar value) {
		this.datePrevue = value;
	}

	/**
	 * Obtient la valeur de la propriété surSite.
	 * 
	 * @return
	 *         possible object is
	 *         {@link InterventionPlanificationSurSiteType }
	 * 
	 */
	public InterventionPlanificationSurSiteType getSurSite() {
		// May return null. Callers must check before reading the on-site start time.
		return surSite;
	}

	/**
	 * Définit la valeur de la propriété surSite.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link InterventionPlanificationSurSiteType }
	 * 
	 */
	public void setSurSite(InterventionPlanificationSurSiteType value) {
		this.surSite = value;
	}

}
