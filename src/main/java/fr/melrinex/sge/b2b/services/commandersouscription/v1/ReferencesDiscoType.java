package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.GeneriqueType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour ReferencesDiscoType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="ReferencesDiscoType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="objet" type="{http://www.melrinex.fr/sge/b2b/dictionnaire/v5.0/dc}GeneriqueType"/>
 *         &lt;element name="nature" type="{http://www.melrinex.fr/sge/b2b/dictionnaire/v5.0/dc}GeneriqueType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReferencesDiscoType", propOrder = { "objet", "nature" })
public class ReferencesDiscoType {

	// Required. Null omits the element and the output fails validation.
	@XmlElement(required = true)
	protected GeneriqueType	objet;

	// Required, like objet. Both must be set for a valid document.
	@XmlElement(required = true)
	protected GeneriqueType	nature;

	/**
	 * Obtient la valeur de la propriété objet.
	 * 
	 * @return
	 *         possible object is
	 *         {@link GeneriqueType }
	 * 
	 */
	public GeneriqueType getObjet() {
		// May return null when never set.
		return objet;
	}

	/**
	 * Définit la valeur de la propriété objet.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link GeneriqueType }
	 * 
	 */
	public void setObjet(GeneriqueType value) {
		this.objet = value;
	}

	/**
	 * Obtient la valeur de la propriété nature.
	 * 
	 * @return
	 *         possible object is
	 *         {@link GeneriqueType }
	 * 
	 */
	public GeneriqueType getNature() {
		return nature;
	}

	/**
	 * Définit la valeur de la propriété nature.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link GeneriqueType }
	 * 
	 */
	public void setNature(GeneriqueType value) {
		this.nature = value;
	}

}
