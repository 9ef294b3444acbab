package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Mode véhiculé par le réseau public après le compteur. L'alimentation de secours commandée à la mise en service,
 *         exprimée, dans le code référentiel, par la valeur du mode :
 *         « Mono sans NP », « Mono avec NP », « Bi sans NP », « Bi avec NP » ou « Tri sans NP »
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AlimentationModeApresCompteurType", propOrder = {
    "libelle"
})
public class AlimentationModeApresCompteurType {

    // The libelle is an optional child element and may be absent.
    protected String libelle;
    // The code is a required attribute holding the mode code. It is a plain String, so no value
    // check happens here.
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
