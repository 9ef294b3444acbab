package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour PuissanceParClasseTemporelleType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="PuissanceParClasseTemporelleType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="puissance" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}PuissanceType"/>
 *       &lt;/sequence>
 *       &lt;attribute name="code" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PuissanceParClasseTemporelleType", propOrder = { "puissance" })
public class PuissanceParClasseTemporelleType {

	// Required element. Null breaks schema validity because nothing here enforces it.
	@XmlElement(required = true)
	protected PuissanceType	puissance;

	// Written as an XML attribute, not a child element. It is required, but a null value is simply
	// dropped when marshalling.
	@XmlAttribute(name = "code", required = true)
	protected String		code;

	/**
	 * Obtient la valeur de la propriété puissance.
	 * 
	 * @return
	 *         possible object is
	 *         {@link PuissanceType }
	 * 
	 */
	public PuissanceType getPuissance() {
		return puissance;
	}

	/**
	 * Définit la valeur de la propriété puissance.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link PuissanceType }
	 * 
	 */
	public void setPuissance(PuissanceType value) {
		this.puissance = value;
	}

	/**
	 * Obtient la valeur de la propriété code.
	 * 
	 * @return
	 *         possible object is
	 *         {@link String }
	 * 
	 */
	public String getCode() {
		// May be null until set or unmarshalled.
		return code;
	}

	/**
	 * Définit la valeur de la propriété code.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setCode(String value) {
		this.code = value;
	}

}
