package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.OperationType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour OperationsType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="OperationsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="operation" type="{http://www.melrinex.fr/sge/b2b/dictionnaire/v5.0/dc}OperationType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="teleoperables" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="referencesDisco" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}ReferencesDiscoType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OperationsType", propOrder = { "operation", "teleoperables", "referencesDisco" })
public class OperationsType {

	// Stays null until getOperation is first called. The schema allows zero or more entries, so an
	// empty list is valid output.
	protected List<OperationType>	operation;

	// A primitive boolean is never null, so the required element is always written. An unset value
	// serialises as false rather than being omitted.
	protected boolean				teleoperables;

	// Optional. Null omits the element.
	protected ReferencesDiscoType	referencesDisco;

	/**
	 * Gets the value of the operation property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the operation property.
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
	 * @return
	 * 		The value of the operation property.
	 */
	public List<OperationType> getOperation() {
		// Lazy creation means the getter never returns null. Calling it on a fresh object
		// allocates an empty list as a side effect.
		if (operation == null) {
			operation = new ArrayList<OperationType>();
		}
		// Returns the live list, so changes made by callers become part of the object with no copy
		// taken.
		return this.operation;
	}

	/**
	 * Obtient la valeur de la propriété teleoperables.
	 * 
	 */
	public boolean isTeleoperables() {
		// Defaults to false when never set. That default cannot be told apart from an explicit
		// false.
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
	 * Obtient la valeur de la propriété referencesDisco.
	 * 
	 * @return
	 *         possible object is
	 *         {@link ReferencesDiscoType }
	 * 
	 */
	public ReferencesDiscoType getReferencesDisco() {
		return referencesDisco;
	}

	/**
	 * Définit la valeur de la propriété referencesDisco.
	 * 
	 * @param value
	 *            allowed object is
	 *            {@link ReferencesDiscoType }
	 * 
	 */
	public void setReferencesDisco(ReferencesDiscoType value) {
		this.referencesDisco = value;
	}

}
