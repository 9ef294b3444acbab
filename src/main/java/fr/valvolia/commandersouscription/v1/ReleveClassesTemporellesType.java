package fr.valvolia.commandersouscription.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java pour ReleveClassesTemporellesType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReleveClassesTemporellesType", propOrder = { "classeTemporelle" })
public class ReleveClassesTemporellesType {

	// Each entry has its own code. Duplicates are not rejected here.
	@XmlElement(required = true)
	protected List<ReleveClasseTemporelleType> classeTemporelle;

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
	 * {@link ReleveClasseTemporelleType }
	 * 
	 * 
	 */
	public List<ReleveClasseTemporelleType> getClasseTemporelle() {
		// The list is created lazily, so the getter never returns null. An empty list emits
		// nothing, despite the required flag.
		if (classeTemporelle == null) {
			classeTemporelle = new ArrayList<ReleveClasseTemporelleType>();
		}
		// This returns the live list. Changes through it modify this object.
		return this.classeTemporelle;
	}

}
