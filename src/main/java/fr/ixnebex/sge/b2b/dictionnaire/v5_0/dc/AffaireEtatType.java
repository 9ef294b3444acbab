package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         AFFAIRE / ETAT
 * 
 *         La valeur fonctionnelle de l’état de l’affaire. Cet état a des valeurs qui font sens vis à vis du statut.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AffaireEtatType", propOrder = {
    "libelle"
})
public class AffaireEtatType {

    // The libelle is an optional child element. Only the code below is an attribute.
    protected String libelle;
    // The code is a required attribute. The class does not check it, so a null code is possible
    // when validation is off.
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
