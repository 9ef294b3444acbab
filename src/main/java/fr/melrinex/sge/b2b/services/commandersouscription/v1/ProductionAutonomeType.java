package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour ProductionAutonomeType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="ProductionAutonomeType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="presence" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="nbMoyens" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="modeCouplage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="puissanceTotale" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}PuissanceType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductionAutonomeType", propOrder = { "presence", "nbMoyens", "modeCouplage", "puissanceTotale" })
public class ProductionAutonomeType {

	// A primitive boolean, so it is always written. An unset value is sent as false.
	protected boolean				presence;

	// Optional count with no bound. Null omits it, and nothing checks it against presence.
	protected BigInteger			nbMoyens;

	// Optional free string. Null omits it.
	protected String				modeCouplage;

	// Optional. Null omits the element.
	protected PuissanceType			puissanceTotale;

	/**
	 * Obtient la valeur de la propriété presence.
	 * 
	 */
	public boolean isPresence() {
		return presence;
	}

	/**
	 * Définit la valeur de la propriété presence.
	 * 
	 */
	public void setPresence(boolean value) {
		this.presence = value;
	}

	/**
	 * Obtient la valeur de la propriété nbMoyens.
	 * 
	 * @return
	 *         possible object is
	 *         {@link BigInteger }
	 * 
	 */
	public BigInteger getNbMoyens() {
		return nbMoyens;
	}

	/**
	 * Définit la valeur de la propriété nbMoyens.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link BigInteger }
	 * 
	 */
	public void setNbMoyens(BigInteger value) {
		this.nbMoyens = value;
	}

	/**
	 * Obtient la valeur de la propriété modeCouplage.
	 * 
	 * @return
	 *         possible object is
	 *         {@link String }
	 * 
	 */
	public String getModeCouplage() {
		return modeCouplage;
	}

	/**
	 * Définit la valeur de la propriété modeCouplage.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setModeCouplage(String value) {
		this.modeCouplage = value;
	}

	/**
	 * Obtient la valeur de la propriété puissanceTotale.
	 * 
	 * @return
	 *         possible object is
	 *         {@link PuissanceType }
	 * 
	 */
	public PuissanceType getPuissanceTotale() {
		return puissanceTotale;
	}

	/**
	 * Définit la valeur de la propriété puissanceTotale.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link PuissanceType }
	 * 
	 */
	public void setPuissanceTotale(PuissanceType value) {
		this.puissanceTotale = value;
	}

}
