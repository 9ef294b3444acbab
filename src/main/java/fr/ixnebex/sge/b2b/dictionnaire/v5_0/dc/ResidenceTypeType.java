package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds.ResidenceTypeCodeType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Code des types de résidences
 * 
 * <p>Classe Java pour ResidenceTypeType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResidenceTypeType", propOrder = {
    "libelle"
})
public class ResidenceTypeType {

    // Optional element "libelle", bound through field access. It is null when missing.
    protected String libelle;
    // Unlike the sibling types, code is typed as ResidenceTypeCodeType from the ds package, so
    // only values that type accepts bind. The XML text is converted on unmarshalling, and
    // marshalling writes it back. It is an attribute, so it is not in propOrder.
    @XmlAttribute(name = "code", required = true)
    protected ResidenceTypeCodeType code;

    /**
     * Obtient la valeur de la propriété libelle.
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
     * Définit la valeur de la propriété libelle.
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
     * Obtient la valeur de la propriété code.
     * 
     * @return
     *     possible object is
     *     {@link ResidenceTypeCodeType }
     *     
     */
    public ResidenceTypeCodeType getCode() {
        return code;
    }

    /**
     * Définit la valeur de la propriété code.
     * 
     * @param value
     *     allowed object is
     *     {@link ResidenceTypeCodeType }
     *     
     */
    public void setCode(ResidenceTypeCodeType value) {
        // Null is accepted, and the required attribute would then be left out when marshalling.
        this.code = value;
    }

}
