package fr.valvolia.commandersouscription.v1;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Select Demande qui a-t-elle -------------------------- Mise En Service (MES) & --------------------------- Mise hors tension (MHT)
 * 
 * <p>
 * Classe Java pour DemandePremiereMiseEnServiceType complex type.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="DemandePremiereMiseEnServiceType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="consuelRemis" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="nbPhases" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="productionAutonome" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}ProductionAutonomeType" minOccurs="0"/>
 *         &lt;element name="serviceCalendrierFrn" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="miseSousTensionPourEssai" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}DemandeMiseSousTensionPourEssaiType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DemandePremiereMiseEnServiceType", propOrder = { "consuelRemis", "nbPhases", "productionAutonome", "serviceCalendrierFrn",
		"miseSousTensionPourEssai" })
public class DemandePremiereMiseEnServiceType {

	// Optional boolean; null means not provided, which is not the same as false.
	protected Boolean consuelRemis;
	// BigInteger with no range check in this class, so zero, a negative value or a very large
	// value are all accepted.
	protected BigInteger nbPhases;
	protected ProductionAutonomeType productionAutonome;
	// Required element held as a primitive; it defaults to false.
	protected boolean serviceCalendrierFrn;
	// This field uses the DemandeMiseSousTensionPourEssaiType from the fr.melrinex.sge package, not
	// the class of the same name in this package.
	protected fr.melrinex.sge.b2b.services.commandersouscription.v1.DemandeMiseSousTensionPourEssaiType miseSousTensionPourEssai;

	/**
	 * Obtient la valeur de la propriété consuelRemis.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isConsuelRemis() {
		// Returns null when consuelRemis was absent.
		return consuelRemis;
	}

	/**
	 * Définit la valeur de la propriété consuelRemis.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setConsuelRemis(Boolean value) {
		this.consuelRemis = value;
	}

	/**
	 * Obtient la valeur de la propriété nbPhases.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getNbPhases() {
		// Returns null when nbPhases was absent.
		return nbPhases;
	}

	/**
	 * Définit la valeur de la propriété nbPhases.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setNbPhases(BigInteger value) {
		this.nbPhases = value;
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

	/**
	 * Obtient la valeur de la propriété miseSousTensionPourEssai.
	 * 
	 * @return possible object is {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.DemandeMiseSousTensionPourEssaiType }
	 * 
	 */
	public fr.melrinex.sge.b2b.services.commandersouscription.v1.DemandeMiseSousTensionPourEssaiType getMiseSousTensionPourEssai() {
		// Returns the fr.melrinex.sge type, not this package's DemandeMiseSousTensionPourEssaiType.
		return miseSousTensionPourEssai;
	}

	/**
	 * Définit la valeur de la propriété miseSousTensionPourEssai.
	 * 
	 * @param value
	 *            allowed object is {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.DemandeMiseSousTensionPourEssaiType }
	 * 
	 */
	public void setMiseSousTensionPourEssai(fr.melrinex.sge.b2b.services.commandersouscription.v1.DemandeMiseSousTensionPourEssaiType value) {
		this.miseSousTensionPourEssai = value;
	}

}
