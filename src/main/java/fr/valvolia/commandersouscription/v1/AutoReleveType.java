package fr.valvolia.commandersouscription.v1;

import fr.melrinex.sge.b2b.services.commandersouscription.v1.ReleveGrilleType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Auto relevé
 * 
 * <p>Classe Java pour AutoReleveType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="AutoReleveType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="date" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *         &lt;element name="grilleFrn" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}ReleveGrilleType" minOccurs="0"/>
 *         &lt;element name="grilleTurpe" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}ReleveGrilleType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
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

    // Required xs:date: only the date fields of the calendar are written, so a time or timezone
    // set on it is not meant to be part of the value.
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar date;
    // Optional grid; null leaves the element out. It reuses ReleveGrilleType from the other
    // commandersouscription package.
    protected ReleveGrilleType grilleFrn;
    // Same type as grilleFrn; either, both or neither may be present.
    protected ReleveGrilleType grilleTurpe;

    /**
     * Obtient la valeur de la propriété date.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDate() {
        // Returns null until set, even though the schema requires the date.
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
     * Obtient la valeur de la propriété grilleFrn.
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
     * Définit la valeur de la propriété grilleFrn.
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
     * Obtient la valeur de la propriété grilleTurpe.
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
     * Définit la valeur de la propriété grilleTurpe.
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
