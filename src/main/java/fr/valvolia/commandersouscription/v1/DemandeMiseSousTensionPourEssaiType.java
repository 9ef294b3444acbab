package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Classe Java pour DemandeMiseSousTensionPourEssaiType complex type.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="DemandeMiseSousTensionPourEssaiType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="miseSousTensionPourEssaiSouhaitee" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="dateDebutSouhaitee" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         &lt;element name="dateFinSouhaitee" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DemandeMiseSousTensionPourEssaiType", propOrder = { "miseSousTensionPourEssaiSouhaitee", "dateDebutSouhaitee", "dateFinSouhaitee" })
public class DemandeMiseSousTensionPourEssaiType {

	// Required and primitive, so false is written when it was never set; the two dates stay
	// optional whatever its value.
	protected boolean miseSousTensionPourEssaiSouhaitee;
	// xs:date value with no element-level required flag; null omits it. Nothing here checks that
	// debut comes before fin.
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar dateDebutSouhaitee;
	// Optional end date; null omits it, and no ordering against dateDebutSouhaitee is checked.
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar dateFinSouhaitee;

	/**
	 * Obtient la valeur de la propriété miseSousTensionPourEssaiSouhaitee.
	 * 
	 */
	public boolean isMiseSousTensionPourEssaiSouhaitee() {
		return miseSousTensionPourEssaiSouhaitee;
	}

	/**
	 * Définit la valeur de la propriété miseSousTensionPourEssaiSouhaitee.
	 * 
	 */
	public void setMiseSousTensionPourEssaiSouhaitee(boolean value) {
		this.miseSousTensionPourEssaiSouhaitee = value;
	}

	/**
	 * Obtient la valeur de la propriété dateDebutSouhaitee.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDateDebutSouhaitee() {
		// May return null because the element is optional.
		return dateDebutSouhaitee;
	}

	/**
	 * Définit la valeur de la propriété dateDebutSouhaitee.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDateDebutSouhaitee(XMLGregorianCalendar value) {
		this.dateDebutSouhaitee = value;
	}

	/**
	 * Obtient la valeur de la propriété dateFinSouhaitee.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDateFinSouhaitee() {
		return dateFinSouhaitee;
	}

	/**
	 * Définit la valeur de la propriété dateFinSouhaitee.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDateFinSouhaitee(XMLGregorianCalendar value) {
		this.dateFinSouhaitee = value;
	}

}
