package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds.AffaireStatutCodeType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         La valeur fonctionnelle du statut de l’affaire.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AffaireStatutType", propOrder = {
    "libelle"
})
public class AffaireStatutType {

    // The libelle is an optional element and may be null.
    protected String libelle;
    // The code is an enum type, so during unmarshalling a value outside AffaireStatutCodeType does
    // not map to a constant.
    @XmlAttribute(name = "code", required = true)
    protected AffaireStatutCodeType code;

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
     *     {@link AffaireStatutCodeType }
     *     
     */
    public AffaireStatutCodeType getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link AffaireStatutCodeType }
     *     
     */
    public void setCode(AffaireStatutCodeType value) {
        this.code = value;
    }

}
