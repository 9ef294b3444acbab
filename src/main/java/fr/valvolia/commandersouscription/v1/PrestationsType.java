package fr.valvolia.commandersouscription.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Prestations associées à la réalisation des opérations énergie demandées.
 * 
 * <p>
 * Classe Java pour PrestationsType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PrestationsType", propOrder = { "prestation" })
public class PrestationsType {

	/**
	 * Prestation associée à la réalisation des opérations énergie demandées.
	 * 
	 */
	@XmlElement(required = true)
	protected List<PrestationType> prestation;

	/**
	 * Prestation associée à la réalisation des opérations énergie demandées.
	 * Gets the value of the prestation property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the prestation property.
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
	 */
	public List<PrestationType> getPrestation() {
		// The list is created lazily, so the getter never returns null. The element is declared
		// required, but an empty list still marshals as no prestation elements.
		if (prestation == null) {
			prestation = new ArrayList<PrestationType>();
		}
		// This returns the live list. Callers modify this object through it.
		return this.prestation;
	}

}
