package fr.valvolia.commandersouscription.v1;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Informations sur les index de mesure
 * 
 * <p>
 * Classe Java pour IndexType complex type.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="IndexType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="valeur" type="{http://www.w3.org/2001/XMLSchema}decimal"/>
 *         &lt;element name="unite" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}IndexUniteSymboleType"/>
 *         &lt;element name="passageZero" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="grandeurPhysiqueCode" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}GrandeurPhysiqueCodeType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IndexType", propOrder = { "valeur", "unite", "passageZero", "grandeurPhysiqueCode" })
public class IndexType {

	// Required decimal; BigDecimal keeps the exact scale that was read. No sign or range check is
	// done.
	@XmlElement(required = true)
	protected BigDecimal valeur;
	// Uses the fr.melrinex.sge enum type; its XML literal is "kWh" while the Java constant name
	// differs.
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected fr.melrinex.sge.b2b.services.commandersouscription.v1.IndexUniteSymboleType unite;
	// Optional flag; null means the element is absent.
	protected Boolean passageZero;
	// Required; this field also uses the fr.melrinex.sge enum, not this package's
	// GrandeurPhysiqueCodeType.
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected fr.melrinex.sge.b2b.services.commandersouscription.v1.GrandeurPhysiqueCodeType grandeurPhysiqueCode;

	/**
	 * Obtient la valeur de la propriété valeur.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getValeur() {
		// Returns null until the element is set or unmarshalled.
		return valeur;
	}

	/**
	 * Définit la valeur de la propriété valeur.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setValeur(BigDecimal value) {
		this.valeur = value;
	}

	/**
	 * Obtient la valeur de la propriété unite.
	 * 
	 * @return possible object is {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.IndexUniteSymboleType }
	 * 
	 */
	public fr.melrinex.sge.b2b.services.commandersouscription.v1.IndexUniteSymboleType getUnite() {
		return unite;
	}

	/**
	 * Définit la valeur de la propriété unite.
	 * 
	 * @param value
	 *            allowed object is {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.IndexUniteSymboleType }
	 * 
	 */
	public void setUnite(fr.melrinex.sge.b2b.services.commandersouscription.v1.IndexUniteSymboleType value) {
		this.unite = value;
	}

	/**
	 * Obtient la valeur de la propriété passageZero.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isPassageZero() {
		// May return null because passageZero is optional.
		return passageZero;
	}

	/**
	 * Définit la valeur de la propriété passageZero.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setPassageZero(Boolean value) {
		this.passageZero = value;
	}

	/**
	 * Obtient la valeur de la propriété grandeurPhysiqueCode.
	 * 
	 * @return possible object is {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.GrandeurPhysiqueCodeType }
	 * 
	 */
	public fr.melrinex.sge.b2b.services.commandersouscription.v1.GrandeurPhysiqueCodeType getGrandeurPhysiqueCode() {
		return grandeurPhysiqueCode;
	}

	/**
	 * Définit la valeur de la propriété grandeurPhysiqueCode.
	 * 
	 * @param value
	 *            allowed object is {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.GrandeurPhysiqueCodeType }
	 * 
	 */
	public void setGrandeurPhysiqueCode(fr.melrinex.sge.b2b.services.commandersouscription.v1.GrandeurPhysiqueCodeType value) {
		this.grandeurPhysiqueCode = value;
	}

}
