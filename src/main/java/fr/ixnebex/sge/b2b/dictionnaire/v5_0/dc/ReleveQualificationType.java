package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Qualification
 *                 Classification de l'index
 * 
 * <p>Classe Java pour ReleveQualificationType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReleveQualificationType", propOrder = {
    "libelle"
})
public class ReleveQualificationType {

    // Field access binds this to the optional element "libelle", so it may be null after
    // unmarshalling.
    protected String libelle;
    // As an attribute, code is kept out of propOrder. required=true marks it mandatory in the
    // schema, but nothing in this class refuses a null value, and marshalling then omits the
    // attribute.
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
        // Null passes through.
        this.code = value;
    }

}
