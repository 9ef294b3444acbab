package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds.DomaineTensionCodeType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly under FIELD access, so the getters and setters are plain
 * accessors, not hooks.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DomaineTensionType", propOrder = {
    "libelle"
})
public class DomaineTensionType {

    // The libelle element is the only ordered child; it may be null.
    protected String libelle;
    // The attribute text is bound through DomaineTensionCodeType, not kept as a String; required
    // is a schema flag, not a runtime check.
    @XmlAttribute(name = "code", required = true)
    protected DomaineTensionCodeType code;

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
     *     {@link DomaineTensionCodeType }
     *     
     */
    public DomaineTensionCodeType getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link DomaineTensionCodeType }
     *     
     */
    public void setCode(DomaineTensionCodeType value) {
        this.code = value;
    }

}
