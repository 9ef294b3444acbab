package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds.AlimentationEtatCodeType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Etat d'alimentation du point = "Avec Tension" ou "Sans Tension"
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AlimentationEtatType", propOrder = {
    "libelle"
})
public class AlimentationEtatType {

    // The libelle is an optional element holding the readable label.
    protected String libelle;
    // The code is an enum attribute, so an unknown code in the XML yields no enum constant, and
    // getCode may return null.
    @XmlAttribute(name = "code", required = true)
    protected AlimentationEtatCodeType code;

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
     *     {@link AlimentationEtatCodeType }
     *     
     */
    public AlimentationEtatCodeType getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link AlimentationEtatCodeType }
     *     
     */
    public void setCode(AlimentationEtatCodeType value) {
        this.code = value;
    }

}
