package fr.valvolia.commandersouscription.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java pour ReleveClasseTemporelleType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReleveClasseTemporelleType", propOrder = { "index" })
public class ReleveClasseTemporelleType {

	// Index entries for a single temporal class, identified by the code attribute below.
	@XmlElement(required = true)
	protected List<IndexType> index;

	/**
	 * Code de la classe temporelle ou référence technico-commerciale du
	 * mécanisme de tarification de la puissance souscrite
	 * 
	 */
	@XmlAttribute(name = "code", required = true)
	protected String code;

	/**
	 * Gets the value of the index property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the index property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getIndex().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link IndexType }
	 * 
	 * 
	 */
	public List<IndexType> getIndex() {
		// The list is created lazily and never returned as null. An empty list emits no index
		// element.
		if (index == null) {
			index = new ArrayList<IndexType>();
		}
		// This returns the live list, which callers modify directly.
		return this.index;
	}

	/**
	 * Code de la classe temporelle ou référence technico-commerciale du
	 * mécanisme de tarification de la puissance souscrite
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCode() {
		// Marshalled as the required attribute code. It returns null until set.
		return code;
	}

	/**
	 * Définit la valeur de la propriété code.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCode(String value) {
		this.code = value;
	}

}
