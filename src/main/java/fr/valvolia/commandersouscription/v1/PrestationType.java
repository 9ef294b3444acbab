package fr.valvolia.commandersouscription.v1;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.PrestationCasType;
import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.PrestationFicheType;
import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.PrestationOptionType;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Prestation associée à la réalisation des opérations énergie demandées.
 * 
 * <p>
 * Classe Java pour PrestationType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PrestationType", propOrder = { "rang", "fiche", "option", "cas" })
public class PrestationType {

	/**
	 * Rang de la prestation
	 * 
	 */
	@XmlElement(required = true)
	protected BigInteger rang;

	/**
	 * Prestation facturée
	 * 
	 */
	@XmlElement(required = true)
	protected PrestationFicheType fiche;

	/**
	 * Option choisie par le client si la presation présente une option
	 * 
	 */
	protected PrestationOptionType option;

	/**
	 * Cas identifié lors du desciptif de la prestation
	 * 
	 */
	protected PrestationCasType cas;

	/**
	 * Obtient la valeur de la propriété rang.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getRang() {
		// BigInteger matches an unbounded XML integer, so no range or sign check applies here.
		// This returns null until set.
		return rang;
	}

	/**
	 * Définit la valeur de la propriété rang.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setRang(BigInteger value) {
		this.rang = value;
	}

	/**
	 * Prestation facturée
	 * 
	 * @return possible object is {@link PrestationFicheType }
	 * 
	 */
	public PrestationFicheType getFiche() {
		// Declared required, yet this returns null until set.
		return fiche;
	}

	/**
	 * Définit la valeur de la propriété fiche.
	 * 
	 * @param value
	 *            allowed object is {@link PrestationFicheType }
	 * 
	 */
	public void setFiche(PrestationFicheType value) {
		this.fiche = value;
	}

	/**
	 * Option choisie par le client si la presation présente une option
	 * 
	 * @return possible object is {@link PrestationOptionType }
	 * 
	 */
	public PrestationOptionType getOption() {
		// This is optional and is null when the prestation has no option.
		return option;
	}

	/**
	 * Définit la valeur de la propriété option.
	 * 
	 * @param value
	 *            allowed object is {@link PrestationOptionType }
	 * 
	 */
	public void setOption(PrestationOptionType value) {
		this.option = value;
	}

	/**
	 * Cas identifié lors du desciptif de la prestation
	 * 
	 * @return possible object is {@link PrestationCasType }
	 * 
	 */
	public PrestationCasType getCas() {
		// This is optional and may be null.
		return cas;
	}

	/**
	 * Définit la valeur de la propriété cas.
	 * 
	 * @param value
	 *            allowed object is {@link PrestationCasType }
	 * 
	 */
	public void setCas(PrestationCasType value) {
		this.cas = value;
	}

}
