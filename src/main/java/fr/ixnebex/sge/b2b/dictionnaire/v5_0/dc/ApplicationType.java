package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         MESSAGERIE / RECEPTEUR / APPLICATION
 *          Identifie le système métier destinataire à l'intérieur de l'organisation.
 * 
 *         MESSAGERIE / EMETTEUR / APPLICATION
 *         Identifie le système métier expéditeur à l'intérieur de l'organisation.
 * 
 *         Valeurs du dictionnaire :
 *        -SD -FERJ -MDE
 * 
 *         Idéalement cette valeur est égale à l'identifiant d'application fourni dans l'habilitation
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApplicationType", propOrder = {
    "libelle"
})
public class ApplicationType {

    // The libelle is an optional element. The application identifier itself is carried in the code
    // attribute.
    protected String libelle;
    // The code is a required attribute holding the application identifier as a free String. No
    // check against the listed dictionary values happens here.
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
