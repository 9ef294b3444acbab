package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.PrestationCasType;
import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.PrestationFicheType;
import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.PrestationOptionType;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour PrestationType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="PrestationType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="rang" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="fiche" type="{http://www.melrinex.fr/sge/b2b/dictionnaire/v5.0/dc}PrestationFicheType"/>
 *         &lt;element name="option" type="{http://www.melrinex.fr/sge/b2b/dictionnaire/v5.0/dc}PrestationOptionType" minOccurs="0"/>
 *         &lt;element name="cas" type="{http://www.melrinex.fr/sge/b2b/dictionnaire/v5.0/dc}PrestationCasType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PrestationType", propOrder = { "rang", "fiche", "option", "cas" })
public class PrestationType {

	// A BigInteger maps xs:integer with no size bound. Negative values and zero are not rejected
	// here.
	@XmlElement(required = true)
	protected BigInteger			rang;

	// Required dictionary type. Null omits the element and breaks validity.
	@XmlElement(required = true)
	protected PrestationFicheType	fiche;

	// Optional. Null omits the element.
	protected PrestationOptionType	option;

	// Optional. Null omits the element.
	protected PrestationCasType		cas;

	/**
	 * Obtient la valeur de la propriété rang.
	 * 
	 * @return
	 *         possible object is
	 *         {@link BigInteger }
	 * 
	 */
	public BigInteger getRang() {
		// May be null when never set. Compare values with equals, not ==.
		return rang;
	}

	/**
	 * Définit la valeur de la propriété rang.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link BigInteger }
	 * 
	 */
	public void setRang(BigInteger value) {
		this.rang = value;
	}

	/**
	 * Obtient la valeur de la propriété fiche.
	 * 
	 * @return
	 *         possible object is
	 *         {@link PrestationFicheType }
	 * 
	 */
	public PrestationFicheType getFiche() {
		return fiche;
	}

	/**
	 * Définit la valeur de la propriété fiche.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link PrestationFicheType }
	 * 
	 */
	public void setFiche(PrestationFicheType value) {
		this.fiche = value;
	}

	/**
	 * Obtient la valeur de la propriété option.
	 * 
	 * @return
	 *         possible object is
	 *         {@link PrestationOptionType }
	 * 
	 */
	public PrestationOptionType getOption() {
		return option;
	}

	/**
	 * Définit la valeur de la propriété option.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link PrestationOptionType }
	 * 
	 */
	public void setOption(PrestationOptionType value) {
		this.option = value;
	}

	/**
	 * Obtient la valeur de la propriété cas.
	 * 
	 * @return
	 *         possible object is
	 *         {@link PrestationCasType }
	 * 
	 */
	public PrestationCasType getCas() {
		return cas;
	}

	/**
	 * Définit la valeur de la propriété cas.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link PrestationCasType }
	 * 
	 */
	public void setCas(PrestationCasType value) {
		this.cas = value;
	}

}
