package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Moyen utilisé pour le recueil
 *                 Sert à déterminer la qualification de la donnée
 * 
 * <p>Classe Java pour ReleveMediaType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReleveMediaType", propOrder = {
    "libelle"
})
public class ReleveMediaType {

    // Unannotated, so field access binds it as the optional element "libelle". It stays null when
    // the element is missing.
    protected String libelle;
    // The code travels as an attribute and is therefore left out of propOrder. required=true
    // shapes the schema only, so a missing attribute leaves this null unless the unmarshaller
    // validates against a schema.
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
        // Accepts null without complaint.
        this.code = value;
    }

}
