package fr.valvolia.commandersouscription.v1;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.GeneriqueType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Réference du point affecté après dépose ou lien entre le point SGE pour une
 * opération de substitution
 * 
 * <p>
 * Classe Java pour ReferencesDiscoType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReferencesDiscoType", propOrder = { "objet", "nature" })
public class ReferencesDiscoType {

	/**
	 * Objet de la proposition technique
	 * 
	 */
	@XmlElement(required = true)
	protected GeneriqueType objet;

	/**
	 * Nature de la proposition technique
	 * 
	 */
	@XmlElement(required = true)
	protected GeneriqueType nature;

	/**
	 * Objet de la proposition technique
	 * 
	 */
	public GeneriqueType getObjet() {
		return objet;
	}

	/**
	 * Définit la valeur de la propriété objet.
	 * 
	 * @param value
	 *            allowed object is {@link GeneriqueType }
	 * 
	 */
	public void setObjet(GeneriqueType value) {
		this.objet = value;
	}

	/**
	 * Nature de la proposition technique
	 * 
	 */
	public GeneriqueType getNature() {
		return nature;
	}

	/**
	 * Définit la valeur de la propriété nature.
	 * 
	 * @param value
	 *            allowed object is {@link GeneriqueType }
	 * 
	 */
	public void setNature(GeneriqueType value) {
		this.nature = value;
	}

}
