package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Select Demande qui a-t-elle -------------------------- Mise En Service (MES) &--------------------------- Mise hors tension (MHT)-------------------------- Mise
 * sous tension (MST)
 * 
 * <p>
 * Classe Java pour DemandeMiseEnServiceType complex type.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="DemandeMiseEnServiceType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="urgent" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="releveSpecial" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="correction" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="motifCorrectionCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="productionAutonome" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}ProductionAutonomeType" minOccurs="0"/>
 *         &lt;element name="serviceCalendrierFrn" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DemandeMiseEnServiceType", propOrder = { "urgent", "releveSpecial", "correction", "motifCorrectionCode", "productionAutonome",
		"serviceCalendrierFrn" })
public class DemandeMiseEnServiceType {

	// Optional flag: null means the element is absent, which differs from false.
	protected Boolean urgent;
	// Required element kept as a primitive, so it defaults to false and is always written.
	protected boolean releveSpecial;
	protected Boolean correction;
	protected String motifCorrectionCode;
	// Unlike the changement de fournisseur request, this request can carry productionAutonome;
	// null omits it.
	protected ProductionAutonomeType productionAutonome;
	// Required element; a primitive false is written when it was never set.
	protected boolean serviceCalendrierFrn;

	/**
	 * Obtient la valeur de la propriété urgent.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isUrgent() {
		// May return null; guard against it before unboxing.
		return urgent;
	}

	/**
	 * Définit la valeur de la propriété urgent.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setUrgent(Boolean value) {
		this.urgent = value;
	}

	/**
	 * Obtient la valeur de la propriété releveSpecial.
	 * 
	 */
	public boolean isReleveSpecial() {
		return releveSpecial;
	}

	/**
	 * Définit la valeur de la propriété releveSpecial.
	 * 
	 */
	public void setReleveSpecial(boolean value) {
		this.releveSpecial = value;
	}

	/**
	 * Obtient la valeur de la propriété correction.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isCorrection() {
		// Returns null when the correction element was absent.
		return correction;
	}

	/**
	 * Définit la valeur de la propriété correction.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setCorrection(Boolean value) {
		this.correction = value;
	}

	/**
	 * Obtient la valeur de la propriété motifCorrectionCode.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMotifCorrectionCode() {
		return motifCorrectionCode;
	}

	/**
	 * Définit la valeur de la propriété motifCorrectionCode.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMotifCorrectionCode(String value) {
		this.motifCorrectionCode = value;
	}

	/**
	 * Obtient la valeur de la propriété productionAutonome.
	 * 
	 * @return possible object is {@link ProductionAutonomeType }
	 * 
	 */
	public ProductionAutonomeType getProductionAutonome() {
		return productionAutonome;
	}

	/**
	 * Définit la valeur de la propriété productionAutonome.
	 * 
	 * @param value
	 *            allowed object is {@link ProductionAutonomeType }
	 * 
	 */
	public void setProductionAutonome(ProductionAutonomeType value) {
		this.productionAutonome = value;
	}

	/**
	 * Obtient la valeur de la propriété serviceCalendrierFrn.
	 * 
	 */
	public boolean isServiceCalendrierFrn() {
		return serviceCalendrierFrn;
	}

	/**
	 * Définit la valeur de la propriété serviceCalendrierFrn.
	 * 
	 */
	public void setServiceCalendrierFrn(boolean value) {
		this.serviceCalendrierFrn = value;
	}

}
