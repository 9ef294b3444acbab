package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour PrestationsType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="PrestationsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="prestation" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}PrestationType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PrestationsType", propOrder = { "prestation" })
public class PrestationsType {

	// The schema requires at least one entry, but the list starts null and an empty list is still
	// accepted here. An empty list marshals to no elements, which fails validation.
	@XmlElement(required = true)
	protected List<PrestationType>	prestation;

	/**
	 * Gets the value of the prestation property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the prestation property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPrestation().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link PrestationType }
	 * 
	 * 
	 * @return
	 * 		The value of the prestation property.
	 */
	public List<PrestationType> getPrestation() {
		// Lazy creation keeps this getter from ever returning null, so callers add items directly.
		if (prestation == null) {
			prestation = new ArrayList<PrestationType>();
		}
		// Returns the live list with no copy. Duplicates and any ordering are left to the caller.
		return this.prestation;
	}

}
