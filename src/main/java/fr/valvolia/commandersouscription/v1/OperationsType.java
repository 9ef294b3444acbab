package fr.valvolia.commandersouscription.v1;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.OperationType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Opérations énergies et service souhaités par le client futur acheteur pour
 * l'utilisation du point.
 * 
 * <p>
 * Classe Java pour OperationsType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OperationsType", propOrder = { "operation", "teleoperables", "referencesDisco" })
public class OperationsType {

	/**
	 * Demande d'opération sur le point de soutirage
	 * 
	 */
	protected List<OperationType> operation;

	/**
	 * Indicateur indiquant si le client futur acheteur accepte que les
	 * opérations proposées puissent être réalisées à distance.
	 * 
	 */
	protected boolean teleoperables;

	/**
	 * Réference du point affecté après dépose ou lien entre le point SGE pour
	 * une opération de substitution
	 * 
	 */
	protected fr.melrinex.sge.b2b.services.commandersouscription.v1.ReferencesDiscoType referencesDisco;

	/**
	 * Gets the value of the operation property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the operation property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getOperation().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link OperationType }
	 * 
	 * 
	 */
	public List<OperationType> getOperation() {
		// The list is created lazily, so this getter never returns null and callers add items to
		// it directly. An empty list marshals as no operation elements.
		if (operation == null) {
			operation = new ArrayList<OperationType>();
		}
		// This returns the live list. Changes made through it modify this object, and no copy is
		// taken.
		return this.operation;
	}

	/**
	 * Indicateur indiquant si le client futur acheteur accepte que les
	 * opérations proposées puissent être réalisées à distance.
	 * 
	 */
	public boolean isTeleoperables() {
		// A primitive boolean defaults to false, so an element that was never set is marshalled as
		// false rather than omitted.
		return teleoperables;
	}

	/**
	 * Définit la valeur de la propriété teleoperables.
	 * 
	 */
	public void setTeleoperables(boolean value) {
		this.teleoperables = value;
	}

	/**
	 * Réference du point affecté après dépose ou lien entre le point SGE pour
	 * une opération de substitution
	 * 
	 * @return possible object is
	 *         {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.ReferencesDiscoType }
	 * 
	 */
	public fr.melrinex.sge.b2b.services.commandersouscription.v1.ReferencesDiscoType getReferencesDisco() {
		// The type here is the fr.melrinex ReferencesDiscoType, not the class of the same name in this
		// package.
		return referencesDisco;
	}

	/**
	 * Définit la valeur de la propriété referencesDisco.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link fr.melrinex.sge.b2b.services.commandersouscription.v1.ReferencesDiscoType }
	 * 
	 */
	public void setReferencesDisco(fr.melrinex.sge.b2b.services.commandersouscription.v1.ReferencesDiscoType value) {
		this.referencesDisco = value;
	}

}
