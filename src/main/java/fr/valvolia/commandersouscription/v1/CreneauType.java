package fr.valvolia.commandersouscription.v1;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.CreneauHoraireType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Classe Java pour CreneauType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="CreneauType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="date" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *         &lt;element name="creneauHoraire" type="{http://www.ixnebex.fr/sge/b2b/dictionnaire/v5.0/dc}CreneauHoraireType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreneauType", propOrder = {
    "date",
    "creneauHoraire"
})
public class CreneauType {

    // Required xs:date; only the date part is written.
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar date;
    // Required; both elements together define one slot.
    @XmlElement(required = true)
    protected CreneauHoraireType creneauHoraire;

    /**
     * Obtient la valeur de la propriété date.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDate() {
        // Null until set, though required.
        return date;
    }

    /**
     * Définit la valeur de la propriété date.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setDate(XMLGregorianCalendar value) {
        this.date = value;
    }

    /**
     * Obtient la valeur de la propriété creneauHoraire.
     * 
     * @return
     *     possible object is
     *     {@link CreneauHoraireType }
     *     
     */
    public CreneauHoraireType getCreneauHoraire() {
        return creneauHoraire;
    }

    /**
     * Définit la valeur de la propriété creneauHoraire.
     * 
     * @param value
     *     allowed object is
     *     {@link CreneauHoraireType }
     *     
     */
    public void setCreneauHoraire(CreneauHoraireType value) {
        this.creneauHoraire = value;
    }

}
