package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Type de coupure bilantielle.
 *         Le type de coupure est obligatoirement Fortuite ou Programmé.
 *         Si un code non valide est utilisé l’envoi du bilan est impossible et la référence invalide DOIT être corrigée.
 * 
 *         Valeurs possibles:
 *         Programmée: ce code DOIT être utilisé quand la coupure est due à des travaux programmés.
 *         Fortuite: ce code DOIT être utilisé quand la coupure n’est pas programmée.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BilanContinuiteFournitureTypeType", propOrder = {
    "libelle"
})
public class BilanContinuiteFournitureTypeType {

    // The libelle is an optional element. The meaning is carried by the code attribute.
    protected String libelle;
    // The code is a required attribute that, per the type comment, must be Fortuite or Programmée.
    // This class does not check that, so invalid codes pass through unchanged.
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
