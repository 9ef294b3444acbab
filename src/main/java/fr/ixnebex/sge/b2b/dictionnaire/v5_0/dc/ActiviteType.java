package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         ACHEMINEMENT / ACTIVITE
 * 
 *         L’activité économique du client est un attribut du code NAF indiqué dans l’élément « classe-affaire »
 *         de l’élément « acheminement ». Dans un formulaire, ce champ apparaît accolé au champ NAF.
 * 
 *         CNIS4 & CNIS5
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActiviteType", propOrder = {
    "libelle"
})
public class ActiviteType {

    // The libelle is an element and is optional, so it may be null after unmarshalling.
    protected String libelle;
    // The code is an attribute marked required. The Java field still defaults to null, so callers
    // should handle a missing code.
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
