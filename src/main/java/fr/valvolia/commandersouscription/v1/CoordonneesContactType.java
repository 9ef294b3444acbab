package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour CoordonneesContactType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="CoordonneesContactType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="telephone1Num" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="telephone2Num" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="faxNum" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="adresseEmail" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CoordonneesContactType", propOrder = {
    "telephone1Num",
    "telephone2Num",
    "faxNum",
    "adresseEmail"
})
public class CoordonneesContactType {

    // Required; the other contact fields may be left null and are then not written.
    @XmlElement(required = true)
    protected String telephone1Num;
    protected String telephone2Num;
    protected String faxNum;
    protected String adresseEmail;

    /**
     * Obtient la valeur de la propriété telephone1Num.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTelephone1Num() {
        // Null until set, though the schema requires it.
        return telephone1Num;
    }

    /**
     * Définit la valeur de la propriété telephone1Num.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTelephone1Num(String value) {
        this.telephone1Num = value;
    }

    /**
     * Obtient la valeur de la propriété telephone2Num.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTelephone2Num() {
        return telephone2Num;
    }

    /**
     * Définit la valeur de la propriété telephone2Num.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTelephone2Num(String value) {
        this.telephone2Num = value;
    }

    /**
     * Obtient la valeur de la propriété faxNum.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFaxNum() {
        return faxNum;
    }

    /**
     * Définit la valeur de la propriété faxNum.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFaxNum(String value) {
        this.faxNum = value;
    }

    /**
     * Obtient la valeur de la propriété adresseEmail.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAdresseEmail() {
        return adresseEmail;
    }

    /**
     * Définit la valeur de la propriété adresseEmail.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAdresseEmail(String value) {
        this.adresseEmail = value;
    }

}
