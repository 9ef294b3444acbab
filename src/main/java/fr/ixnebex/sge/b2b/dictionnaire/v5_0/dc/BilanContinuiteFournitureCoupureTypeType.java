package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Type de coupure elementaire.
 *         Valeurs possible: Programmée: ce code DOIT être utilisé quand la coupure est due à des travaux programmés.
 *         Force Majeure: ce code DOIT être utilisé quand la coupure est due à un événement exceptionnel.
 *         Fortuite: ce code DOIT être utilisé quand la coupure ne rentre pas dans une des deux catégories précédentes.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BilanContinuiteFournitureCoupureTypeType", propOrder = {
    "libelle"
})
public class BilanContinuiteFournitureCoupureTypeType {

    // The libelle is an optional element carrying the readable name of the outage type.
    protected String libelle;
    // The code is a required attribute. As a plain String, it accepts values outside the three
    // types described, with no check here.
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
