package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * ACCEPTABILITE / RESULTAT
 * 
 *         La valeur fonctionnelle du type de résultat de l’acceptabilité.
 *         Elle représente le niveau d’acceptation d’une CI.
 *         
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AcceptabiliteResultatType", propOrder = {
    "libelle"
})
public class AcceptabiliteResultatType {

    // The libelle field has no annotation, so under FIELD access it maps as an optional child
    // element, listed in propOrder. The code is an XML attribute.
    protected String libelle;
    // The attribute is marked required in the schema, but Java does not enforce it: the field
    // stays null until it is set or unmarshalled.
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
