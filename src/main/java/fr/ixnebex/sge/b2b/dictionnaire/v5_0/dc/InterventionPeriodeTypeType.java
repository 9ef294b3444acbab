package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds.InterventionPeriodeTypeCodeType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access: JAXB sets these fields itself, so setter logic would not run during unmarshal.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InterventionPeriodeTypeType", propOrder = {
    "libelle"
})
public class InterventionPeriodeTypeType {

    // Maps to the libelle child element by its field name; may be null.
    protected String libelle;
    // The attribute text is bound through InterventionPeriodeTypeCodeType, not a String; the
    // required flag affects only the schema, so code can still be null.
    @XmlAttribute(name = "code", required = true)
    protected InterventionPeriodeTypeCodeType code;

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
     *     {@link InterventionPeriodeTypeCodeType }
     *     
     */
    public InterventionPeriodeTypeCodeType getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link InterventionPeriodeTypeCodeType }
     *     
     */
    public void setCode(InterventionPeriodeTypeCodeType value) {
        this.code = value;
    }

}
