package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         La valeur fonctionnelle du motif de refus d’annulation d’une affaire
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AffaireAnnulationMotifRefusType", propOrder = {
    "libelle"
})
public class AffaireAnnulationMotifRefusType {

    // The libelle maps to an optional child element and may be absent, which leaves it null.
    protected String libelle;
    // The code is a required attribute in the schema, but nothing in this class checks it, so it
    // is null until set.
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
