package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         FOURNISSEUR / CIBLE-CLIENT / CNIS5 / ACTIVITE-SECTEUR
 * 
 *         Cet élément contient l'information propre du contexte SGE. Le FCU indique l'identifiant du secteur économique du client.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActiviteSecteurType", propOrder = {
    "libelle"
})
public class ActiviteSecteurType {

    // The libelle maps to an optional child element because it has no annotation. The code below
    // maps to an attribute, not an element.
    protected String libelle;
    // The code is a required attribute in the schema, but it is only checked if a schema is used
    // during marshalling. Otherwise it may be null.
    @XmlAttribute(name = "code", required = true)
    protected String code;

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
     *     {@link String }
     *     
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCode(String value) {
        this.code = value;
    }

}
