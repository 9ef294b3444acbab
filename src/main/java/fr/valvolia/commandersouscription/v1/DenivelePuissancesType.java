package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java pour DenivelePuissancesType complex type.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="DenivelePuissancesType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="classesTemporelles" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}PuissanceParClassesTemporellesType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DenivelePuissancesType", propOrder = { "classesTemporelles" })
public class DenivelePuissancesType {

	// Required single child; this field uses the PuissanceParClassesTemporellesType from the
	// fr.melrinex.sge package.
	@XmlElement(required = true)
	protected fr.melrinex.sge.b2b.services.commandersouscription.v1.PuissanceParClassesTemporellesType classesTemporelles;

	/**
	 * Obtient la valeur de la propriété classesTemporelles.
	 * 
	 * @return possible object is {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.PuissanceParClassesTemporellesType }
	 * 
	 */
	public fr.melrinex.sge.b2b.services.commandersouscription.v1.PuissanceParClassesTemporellesType getClassesTemporelles() {
		// Returns null until the element is set, even though the schema requires it.
		return classesTemporelles;
	}

	/**
	 * Définit la valeur de la propriété classesTemporelles.
	 * 
	 * @param value
	 *            allowed object is {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.PuissanceParClassesTemporellesType }
	 * 
	 */
	public void setClassesTemporelles(fr.melrinex.sge.b2b.services.commandersouscription.v1.PuissanceParClassesTemporellesType value) {
		this.classesTemporelles = value;
	}

}
