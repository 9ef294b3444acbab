package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour PuissanceParClassesTemporellesType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="PuissanceParClassesTemporellesType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="classeTemporelle" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}PuissanceParClasseTemporelleType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PuissanceParClassesTemporellesType", propOrder = { "classeTemporelle" })
public class PuissanceParClassesTemporellesType {

	// The schema requires one or more entries, but an empty list is still accepted here. Duplicate
	// codes are not checked.
	@XmlElement(required = true)
	protected List<PuissanceParClasseTemporelleType>	classeTemporelle;

	/**
	 * Gets the value of the classeTemporelle property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the classeTemporelle property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getClasseTemporelle().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link PuissanceParClasseTemporelleType }
	 * 
	 * 
	 * @return
	 * 		The value of the classeTemporelle property.
	 */
	public List<PuissanceParClasseTemporelleType> getClasseTemporelle() {
		// Lazy creation means the getter never returns null and may allocate on first read.
		if (classeTemporelle == null) {
			classeTemporelle = new ArrayList<PuissanceParClasseTemporelleType>();
		}
		// Returns the live list, so changes made by callers affect this object directly.
		return this.classeTemporelle;
	}

}
