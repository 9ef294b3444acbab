package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour ReleveClasseTemporelleType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="ReleveClasseTemporelleType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="index" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}IndexType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="code" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReleveClasseTemporelleType", propOrder = { "index" })
public class ReleveClasseTemporelleType {

	// The schema requires one or more index entries. The list starts null and is created on first
	// access.
	@XmlElement(required = true)
	protected List<IndexType>	index;

	// Required attribute. A null value is dropped when marshalling.
	@XmlAttribute(name = "code", required = true)
	protected String			code;

	/**
	 * Gets the value of the index property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the index property.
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
	 * @return
	 * 		The value of the index property.
	 */
	public List<IndexType> getIndex() {
		// Lazy creation means the getter never returns null.
		if (index == null) {
			index = new ArrayList<IndexType>();
		}
		// Returns the live list with no copy taken.
		return this.index;
	}

	/**
	 * Obtient la valeur de la propriété code.
	 * 
	 * @return
	 *         possible object is
	 *         {@link String }
	 * 
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Définit la valeur de la propriété code.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 * 
	 */
	public void setCode(String value) {
		this.code = value;
	}

}
