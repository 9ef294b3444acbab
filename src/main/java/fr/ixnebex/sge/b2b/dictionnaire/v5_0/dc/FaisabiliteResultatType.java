package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly under FIELD access; the accessors are not used by JAXB.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaisabiliteResultatType", propOrder = {
    "libelle"
})
public class FaisabiliteResultatType {

    protected String libelle;
    // Primitive boolean: a missing attribute leaves false, so absence and an explicit false look
    // the same.
    @XmlAttribute(name = "code", required = true)
    protected boolean code;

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
     */
    public boolean isCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     */
    public void setCode(boolean value) {
        this.code = value;
    }

}
