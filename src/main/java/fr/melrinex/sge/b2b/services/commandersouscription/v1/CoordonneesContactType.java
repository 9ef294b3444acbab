package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Toutes les coordonnées d'un client
 * 
 * <p>Java class for CoordonneesContactType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CoordonneesContactType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="telephone1Num" type="{http://melrinex.fr/sge/b2b/services/commandersouscription/v1}NumeroInternationalType"/&gt;
 *         &lt;element name="telephone2Num" type="{http://melrinex.fr/sge/b2b/services/commandersouscription/v1}NumeroInternationalType" minOccurs="0"/&gt;
 *         &lt;element name="faxNum" type="{http://melrinex.fr/sge/b2b/services/commandersouscription/v1}NumeroInternationalType" minOccurs="0"/&gt;
 *         &lt;element name="adresseEmail" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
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

    // Only telephone1Num is required; the others are left out when null.
    @XmlElement(required = true)
    protected String telephone1Num;
    protected String telephone2Num;
    protected String faxNum;
    protected String adresseEmail;

    /**
     * Gets the value of the telephone1Num property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTelephone1Num() {
        return telephone1Num;
    }

    /**
     * Sets the value of the telephone1Num property.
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
     * Gets the value of the telephone2Num property.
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
     * Sets the value of the telephone2Num property.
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
     * Gets the value of the faxNum property.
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
     * Sets the value of the faxNum property.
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
     * Gets the value of the adresseEmail property.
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
     * Sets the value of the adresseEmail property.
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
