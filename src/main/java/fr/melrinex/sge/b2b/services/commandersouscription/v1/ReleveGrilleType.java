package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour ReleveGrilleType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="ReleveGrilleType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="calendrierCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="classesTemporelles" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}ReleveClassesTemporellesType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReleveGrilleType", propOrder = { "calendrierCode", "classesTemporelles" })
public class ReleveGrilleType {

	// Optional. Null omits the element.
	protected String						calendrierCode;

	// Required container. It is not created automatically, so callers must set it before using
	// getClasseTemporelle.
	@XmlElement(required = true)
	protected ReleveClassesTemporellesType	classesTemporelles;

	/**
	 * Obtient la valeur de la propriété calendrierCode.
	 * 
	 * @return
	 *         possible object is
	 *         {@link String }
	 * 
	 */
	public String getCalendrierCode() {
		return calendrierCode;
	}

	/**
	 * Définit la valeur de la propriété calendrierCode.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setCalendrierCode(String value) {
		this.calendrierCode = value;
	}

	/**
	 * Obtient la valeur de la propriété classesTemporelles.
	 * 
	 * @return
	 *         possible object is
	 *         {@link ReleveClassesTemporellesType }
	 * 
	 */
	public ReleveClassesTemporellesType getClassesTemporelles() {
		// May return null. Check it before calling getClasseTemporelle on the result.
		return classesTemporelles;
	}

	/**
	 * Définit la valeur de la propriété classesTemporelles.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link ReleveClassesTemporellesType }
	 * 
	 */
	public void setClassesTemporelles(ReleveClassesTemporellesType value) {
		this.classesTemporelles = value;
	}

}
