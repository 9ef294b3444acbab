package fr.valvolia.commandersouscription.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Puissance souscrite par classe temporelle
 * 
 * <p>
 * Classe Java pour PuissanceParClassesTemporellesType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PuissanceParClassesTemporellesType", propOrder = { "classeTemporelle" })
public class PuissanceParClassesTemporellesType {

	// Each entry carries its own code attribute. No uniqueness of codes across entries is enforced
	// here.
	@XmlElement(required = true)
	protected List<PuissanceParClasseTemporelleType> classeTemporelle;

	/**
	 * Gets the value of the classeTemporelle property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the classeTemporelle property.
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
	 */
	public List<PuissanceParClasseTemporelleType> getClasseTemporelle() {
		// The list is created lazily, so the getter never returns null. An empty list marshals as
		// no classeTemporelle elements, despite the required flag.
		if (classeTemporelle == null) {
			classeTemporelle = new ArrayList<PuissanceParClasseTemporelleType>();
		}
		// This returns the live list, with no copy taken.
		return this.classeTemporelle;
	}

}
