package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.CreneauHoraireType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Classe Java pour InterventionPlanificationSurSiteType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="InterventionPlanificationSurSiteType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="heureDebutPrevue" type="{http://www.w3.org/2001/XMLSchema}time"/>
 *         &lt;element name="heureFinPrevue" type="{http://www.w3.org/2001/XMLSchema}time" minOccurs="0"/>
 *         &lt;element name="creneauHorairePrevu" type="{http://www.melrinex.fr/sge/b2b/dictionnaire/v5.0/dc}CreneauHoraireType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InterventionPlanificationSurSiteType", propOrder = { "heureDebutPrevue", "heureFinPrevue", "creneauHorairePrevu" })
public class InterventionPlanificationSurSiteType {

	// Required by the schema, but nothing in this class enforces it. A null start time is simply
	// left out when marshalling, which yields a document that fails schema validation.
	@XmlElement(required = true)
	@XmlSchemaType(name = "time")
	protected XMLGregorianCalendar heureDebutPrevue;

	// Optional end time. Null means the element is omitted. No ordering against heureDebutPrevue
	// is checked here.
	@XmlSchemaType(name = "time")
	protected XMLGregorianCalendar heureFinPrevue;

	// Optional time slot from the shared dictionary schema. Null omits it. It is independent of
	// the two explicit times above.
	protected CreneauHoraireType creneauHorairePrevu;

	/**
	 * Obtient la valeur de la propriété heureDebutPrevue.
	 * 
	 * @return
	 *         possible object is
	 *         {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getHeureDebutPrevue() {
		// Returns null until set or unmarshalled. Callers must handle the absence even though the
		// schema marks it required.
		return heureDebutPrevue;
	}

	/**
	 * Définit la valeur de la propriété heureDebutPrevue.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link XMLGregorianCalendar }
	 * 
	 */
	public void setHeureDebutPrevue(XMLGregorianCalendar value) {
		// Accepts null and any calendar value. Only the time fields are meaningful because the
		// element is mapped as xs:time.
		this.heureDebutPrevue = value;
	}

	/**
	 * Obtient la valeur de la propriété heureFinPrevue.
	 * 
	 * @return
	 *         possible object is
	 *         {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getHeureFinPrevue() {
		return heureFinPrevue;
	}

	/**
	 * Définit la valeur de la propriété heureFinPrevue.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link XMLGregorianCalendar }
	 * 
	 */
	public void setHeureFinPrevue(XMLGregorianCalendar value) {
		this.heureFinPrevue = value;
	}

	/**
	 * Obtient la valeur de la propriété creneauHorairePrevu.
	 * 
	 * @return
	 *         possible object is
	 *         {@link CreneauHoraireType }
	 * 
	 */
	public CreneauHoraireType getCreneauHorairePrevu() {
		return creneauHorairePrevu;
	}

	/**
	 * Définit la valeur de la propriété creneauHorairePrevu.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link CreneauHoraireType }
	 * 
	 */
	public void setCreneauHorairePrevu(CreneauHoraireType value) {
		this.creneauHorairePrevu = value;
	}

}
