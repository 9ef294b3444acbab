package fr.valvolia.commandersouscription.v1;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java pour ProductionAutonomeType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductionAutonomeType", propOrder = { "presence", "nbMoyens", "modeCouplage", "puissanceTotale" })
public class ProductionAutonomeType {

	/**
	 * Indicateur de présence d'au moins un moyen de production autonome
	 * (non-raccordé au réseau public de distribution)
	 * 
	 */
	protected boolean presence;

	/**
	 * Nombre de moyens de production
	 * 
	 */
	protected BigInteger nbMoyens;

	/**
	 * Mode de couplage
	 * 
	 */
	protected String modeCouplage;

	/**
	 * Caractéristiques de la puissance active
	 * 
	 */
	protected PuissanceType puissanceTotale;

	/**
	 * Indicateur de présence d'au moins un moyen de production autonome
	 * (non-raccordé au réseau public de distribution)
	 * 
	 */
	public boolean isPresence() {
		// A primitive boolean defaults to false when unset, so it cannot express an absent value.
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
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getNbMoyens() {
		// BigInteger is unbounded and may be null. Nothing here ties it to presence.
		return nbMoyens;
	}

	/**
	 * Définit la valeur de la propriété nbMoyens.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setNbMoyens(BigInteger value) {
		this.nbMoyens = value;
	}

	/**
	 * Obtient la valeur de la propriété modeCouplage.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getModeCouplage() {
		return modeCouplage;
	}

	/**
	 * Définit la valeur de la propriété modeCouplage.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setModeCouplage(String value) {
		this.modeCouplage = value;
	}

	/**
	 * Caractéristiques de la puissance active
	 * 
	 * @return possible object is {@link PuissanceType }
	 * 
	 */
	public PuissanceType getPuissanceTotale() {
		// This is optional and may be null, even when presence is true.
		return puissanceTotale;
	}

	/**
	 * Définit la valeur de la propriété puissanceTotale.
	 * 
	 * @param value
	 *            allowed object is {@link PuissanceType }
	 * 
	 */
	public void setPuissanceTotale(PuissanceType value) {
		this.puissanceTotale = value;
	}

}
