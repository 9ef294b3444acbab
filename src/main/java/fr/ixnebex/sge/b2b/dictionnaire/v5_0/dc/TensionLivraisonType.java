package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Tension nominale de livraison en volt
 * 
 * <p>Classe Java pour TensionLivraisonType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TensionLivraisonType", propOrder = {
    "libelle"
})
public class TensionLivraisonType {

    // Optional element "libelle" via field access. It is null when not sent.
    protected String libelle;
    // code is kept as a plain String attribute, not a number, so no numeric conversion or range
    // check happens here. Attributes are not ordered, so it is absent from propOrder.
    @XmlAttribute(name = "code", required = true)
    protected String code;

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
     *     {@link String }
     *     
     */
    public String getCode() {
        return code;
    }

    /**
     * Définit la valeur de la propriété code.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCode(String value) {
        // Null and any text are accepted.
        this.code = value;
    }

}
