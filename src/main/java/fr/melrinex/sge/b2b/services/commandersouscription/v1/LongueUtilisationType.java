package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour LongueUtilisationType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="LongueUtilisationType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="contexteCode" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="forfait" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}DureeType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LongueUtilisationType", propOrder = { "contexteCode", "forfait" })
public class LongueUtilisationType {

	// Required string with no format rule given in this class. Null is written as an absent
	// element and breaks schema validity.
	@XmlElement(required = true)
	protected String contexteCode;

	// Optional duration. Null omits the element.
	protected DureeType forfait;

	/**
	 * Obtient la valeur de la propriété contexteCode.
	 * 
	 * @return
	 *         possible object is
	 *         {@link String }
	 * 
	 */
	public String getContexteCode() {
		// Returns the code exactly as received. No trimming or normalisation is applied here.
		return contexteCode;
	}

	/**
	 * Définit la valeur de la propriété contexteCode.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setContexteCode(String value) {
		this.contexteCode = value;
	}

	/**
	 * Obtient la valeur de la propriété forfait.
	 * 
	 * @return
	 *         possible object is
	 *         {@link DureeType }
	 * 
	 */
	public DureeType getForfait() {
		return forfait;
	}

	/**
	 * Définit la valeur de la propriété forfait.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link DureeType }
	 * 
	 */
	public void setForfait(DureeType value) {
		this.forfait = value;
	}

}
