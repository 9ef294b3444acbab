package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Une liste de créneaux.
 * 
 * <p>Java class for CreneauxType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CreneauxType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="creneau" type="{http://melrinex.fr/sge/b2b/services/commandersouscription/v1}CreneauType" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreneauxType", propOrder = {
        "creneau"
})
public class CreneauxType {

    // The schema needs at least one creneau; an empty list writes no element.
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
        // Created on first access, so the getter never returns null and there is no setter; the
        // caller mutates the live list.
        if (creneau == null) {
            creneau = new ArrayList<CreneauType>();
        }
        return this.creneau;
    }

}
