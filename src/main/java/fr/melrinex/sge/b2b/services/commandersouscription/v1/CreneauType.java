package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc.CreneauHoraireType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Un créneau est une de remplacement pour une date de RDV prévue.
 * 
 * <p>Java class for CreneauType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CreneauType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="date" type="{http://www.w3.org/2001/XMLSchema}date"/&gt;
 *         &lt;element name="creneauHoraire" type="{http://ixnebex.fr/sge/b2b/dictionnaire/composants/v5.0/1}CreneauHoraireType"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * <p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreneauType", propOrder = {
    "date",
    "creneauHoraire"
})
public class CreneauType {

    // Both fields are required by the schema; the date is written as xs:date only.
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar date;
    @XmlElement(required = true)
    protected CreneauHoraireType creneauHoraire;

    /**
     * Gets the value of the date property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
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
     * Gets the value of the creneauHoraire property.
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
     * Sets the value of the creneauHoraire property.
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
