package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds.InterventionEtatCodeType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly under FIELD access, so getters and setters are not hooks for JAXB.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InterventionEtatType", propOrder = {
    "libelle"
})
public class InterventionEtatType {

    // The libelle child element is the only ordered content; it may be null.
    protected String libelle;
    // The attribute text is bound through InterventionEtatCodeType rather than kept as a String;
    // required is checked by the schema, not by this class.
    @XmlAttribute(name = "code", required = true)
    protected InterventionEtatCodeType code;

    /**
     * Gets the value of the libelle property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLibelle() {
        return libelle;
    }

    /**
     * Sets the value of the libelle property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLibelle(String value) {
        this.libelle = value;
    }

    /**
     * Gets the value of the code property.
     * 
     * @return
     *     possible object is
     *     {@link InterventionEtatCodeType }
     *     
     */
    public InterventionEtatCodeType getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link InterventionEtatCodeType }
     *     
     */
    public void setCode(InterventionEtatCodeType value) {
        this.code = value;
    }

}
