package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         ALIMENTATION / CENTRES-GEOGRAPHIQUES / CENTRE-GEOGRAPHIQUE
 * 
 *         Lorsque des centres sont indiqués,
 *         ils identifient la ville ou le village où se trouve le siège social de chacun d'entre eux.
 *         Ces deux informations sont accolées pour ne former qu'une seule chaîne de caractères
 *        Cet élément peut être utilisé, par exemple, lorsque le client est un LD d'un PAI, pour indiquer le ou les sites de l'entreprise concernés par le périmètre de la demande.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CentreGeographiqueType", propOrder = {
    "libelle"
})
public class CentreGeographiqueType {

    // The libelle is an optional element. The code attribute below carries the centre identifier.
    protected String libelle;
    // The code is a required attribute in the schema, but the Java field defaults to null and is
    // not checked, so callers should handle a missing value.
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
