package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Informations générales de la souscription
 * 
 * <p>
 * Classe Java pour DemandeDonneesGeneralesType complex type.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="DemandeDonneesGeneralesType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="refFrn" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="refFrnRegroupement" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="objetCode" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}DemandeSouscriptionObjetCodeType"/>
 *         &lt;element name="pointId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="affaireLieeId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="initiateurLogin" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="contratId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dateEffetSouhaitee" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DemandeDonneesGeneralesType", propOrder = { "refFrn", "refFrnRegroupement", "objetCode", "pointId", "affaireLieeId", "initiateurLogin",
		"contratId", "dateEffetSouhaitee" })
public class DemandeDonneesGeneralesType {

	// Optional supplier reference; null omits the element when marshalling.
	protected String refFrn;
	protected String refFrnRegroupement;
	// This field uses the enum from the fr.melrinex.sge package, not the one of the same name in this
	// package, so the two are not interchangeable in setObjetCode.
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected fr.melrinex.sge.b2b.services.commandersouscription.v1.DemandeSouscriptionObjetCodeType objetCode;
	// Marked required, but JAXB does not reject a null here unless schema validation is switched
	// on; a null simply leaves the element out.
	@XmlElement(required = true)
	protected String pointId;
	protected String affaireLieeId;
	@XmlElement(required = true)
	protected String initiateurLogin;
	@XmlElement(required = true)
	protected String contratId;
	// Typed as xs:date, so only the date fields are written; any time part set on the calendar is
	// not part of the schema value.
	@XmlElement(required = true)
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar dateEffetSouhaitee;

	/**
	 * Obtient la valeur de la propriété refFrn.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRefFrn() {
		// Returns null when the optional element was absent.
		return refFrn;
	}

	/**
	 * Définit la valeur de la propriété refFrn.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRefFrn(String value) {
		this.refFrn = value;
	}

	/**
	 * Obtient la valeur de la propriété refFrnRegroupement.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRefFrnRegroupement() {
		return refFrnRegroupement;
	}

	/**
	 * Définit la valeur de la propriété refFrnRegroupement.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRefFrnRegroupement(String value) {
		this.refFrnRegroupement = value;
	}

	/**
	 * Obtient la valeur de la propriété objetCode.
	 * 
	 * @return possible object is {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.DemandeSouscriptionObjetCodeType }
	 * 
	 */
	public fr.melrinex.sge.b2b.services.commandersouscription.v1.DemandeSouscriptionObjetCodeType getObjetCode() {
		// Returns the fr.melrinex.sge enum type, so callers holding this package's
		// DemandeSouscriptionObjetCodeType must convert it, for example through its name.
		return objetCode;
	}

	/**
	 * Définit la valeur de la propriété objetCode.
	 * 
	 * @param value
	 *            allowed object is {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.DemandeSouscriptionObjetCodeType }
	 * 
	 */
	public void setObjetCode(fr.melrinex.sge.b2b.services.commandersouscription.v1.DemandeSouscriptionObjetCodeType value) {
		this.objetCode = value;
	}

	/**
	 * Obtient la valeur de la propriété pointId.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPointId() {
		// Required by the schema, but still null until it is set or unmarshalled.
		return pointId;
	}

	/**
	 * Définit la valeur de la propriété pointId.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPointId(String value) {
		this.pointId = value;
	}

	/**
	 * Obtient la valeur de la propriété affaireLieeId.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAffaireLieeId() {
		return affaireLieeId;
	}

	/**
	 * Définit la valeur de la propriété affaireLieeId.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAffaireLieeId(String value) {
		this.affaireLieeId = value;
	}

	/**
	 * Obtient la valeur de la propriété initiateurLogin.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getInitiateurLogin() {
		return initiateurLogin;
	}

	/**
	 * Définit la valeur de la propriété initiateurLogin.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setInitiateurLogin(String value) {
		this.initiateurLogin = value;
	}

	/**
	 * Obtient la valeur de la propriété contratId.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getContratId() {
		return contratId;
	}

	/**
	 * Définit la valeur de la propriété contratId.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setContratId(String value) {
		this.contratId = value;
	}

	/**
	 * Obtient la valeur de la propriété dateEffetSouhaitee.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDateEffetSouhaitee() {
		return dateEffetSouhaitee;
	}

	/**
	 * Définit la valeur de la propriété dateEffetSouhaitee.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDateEffetSouhaitee(XMLGregorianCalendar value) {
		// Stores the caller's calendar reference as is; later changes to that object show through
		// this field.
		this.dateEffetSouhaitee = value;
	}

}
