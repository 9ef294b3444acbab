package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds.InterventionRealisationEtatCodeType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly under FIELD access and bypasses the accessors below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InterventionRealisationEtatType", propOrder = {
    "libelle"
})
public class InterventionRealisationEtatType {

    // Unannotated field mapped to the libelle child element; it may be null.
    protected String libelle;
    // The attribute text is bound through InterventionRealisationEtatCodeType rather than kept as
    // a String; required is a schema flag, so nothing here rejects a null code.
    @XmlAttribute(name = "code", required = true)
    protected InterventionRealisationEtatCodeType code;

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
     *     {@link InterventionRealisationEtatCodeType }
     *     
     */
    public InterventionRealisationEtatCodeType getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link InterventionRealisationEtatCodeType }
     *     
     */
    public void setCode(InterventionRealisationEtatCodeType value) {
        this.code = value;
    }

}
