package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Index de relevé. L'auto-relevé mémorise un index de relevé soit à une date connue ou inconnu (TBD).
 * 
 * <p>
 * Java class for AutoReleveType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AutoReleveType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="date" type="{http://www.w3.org/2001/XMLSchema}date"/&gt;
 *         &lt;element name="grilleFrn" type="{http://melrinex.fr/sge/b2b/services/commandersouscription/v1}ReleveGrilleType" minOccurs="0"/&gt;
 *         &lt;element name="grilleTurpe" type="{http://melrinex.fr/sge/b2b/services/commandersouscription/v1}ReleveGrilleType" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AutoReleveType", propOrder = {
    "date",
    "grilleFrn",
    "grilleTurpe"
})
public class AutoReleveType {

    // Typed as xs:date, so only the date part is written even when the calendar also holds a time.
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar date;
    // Both grids are optional; null leaves the element out.
    protected ReleveGrilleType grilleFrn;
    protected ReleveGrilleType grilleTurpe;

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
     * Gets the value of the grilleFrn property.
     * 
     * @return
     *     possible object is
     *     {@link ReleveGrilleType }
     *     
     */
    public ReleveGrilleType getGrilleFrn() {
        return grilleFrn;
    }

    /**
     * Sets the value of the grilleFrn property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReleveGrilleType }
     *     
     */
    public void setGrilleFrn(ReleveGrilleType value) {
        this.grilleFrn = value;
    }

    /**
     * Gets the value of the grilleTurpe property.
     * 
     * @return
     *     possible object is
     *     {@link ReleveGrilleType }
     *     
     */
    public ReleveGrilleType getGrilleTurpe() {
        return grilleTurpe;
    }

    /**
     * Sets the value of the grilleTurpe property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReleveGrilleType }
     *     
     */
    public void setGrilleTurpe(ReleveGrilleType value) {
        this.grilleTurpe = value;
    }

}
