package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds.SituationContractuelleGestionModeCodeType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Code de gestion de la situation contractuelle
 * 
 * <p>Classe Java pour SituationContractuelleGestionModeType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SituationContractuelleGestionModeType", propOrder = {
    "libelle"
})
public class SituationContractuelleGestionModeType {

    // Bound to the optional element "libelle". It is null if the element is not present.
    protected String libelle;
    // code uses SituationContractuelleGestionModeCodeType from the ds package rather than String,
    // so the attribute text must convert to that type when read. Changing it to String would
    // change the bound Java API for every caller. As an attribute, it is outside propOrder.
    @XmlAttribute(name = "code", required = true)
    protected SituationContractuelleGestionModeCodeType code;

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
     *     {@link SituationContractuelleGestionModeCodeType }
     *     
     */
    public SituationContractuelleGestionModeCodeType getCode() {
        return code;
    }

    /**
     * Définit la valeur de la propriété code.
     * 
     * @param value
     *     allowed object is
     *     {@link SituationContractuelleGestionModeCodeType }
     *     
     */
    public void setCode(SituationContractuelleGestionModeCodeType value) {
        // Null is stored, and the required attribute would then be omitted on output.
        this.code = value;
    }

}
