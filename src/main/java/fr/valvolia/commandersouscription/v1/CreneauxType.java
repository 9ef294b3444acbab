package fr.valvolia.commandersouscription.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Créneau
 * 
 * <p>Classe Java pour CreneauxType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="CreneauxType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="creneau" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}CreneauType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreneauxType", propOrder = {
    "creneau"
})
public class CreneauxType {

    // The schema requires at least one creneau; an empty list marshals with no entries and is then
    // invalid.
    @XmlElement(required = true)
    protected List<CreneauType> creneau;

    /**
     * Gets the value of the creneau property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the creneau property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCreneau().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CreneauType }
     * 
     * 
     */
    public List<CreneauType> getCreneau() {
        // Created lazily so that an absent element and an empty list look the same to callers; the
        // list is never null after this call.
        if (creneau == null) {
            creneau = new ArrayList<CreneauType>();
        }
        return this.creneau;
    }

}
