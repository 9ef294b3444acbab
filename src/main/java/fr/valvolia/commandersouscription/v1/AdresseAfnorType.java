package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour AdresseAfnorType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="AdresseAfnorType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ligne1" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ligne2" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ligne3" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ligne4" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ligne5" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ligne6" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ligne7" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdresseAfnorType", propOrder = {
    "ligne1",
    "ligne2",
    "ligne3",
    "ligne4",
    "ligne5",
    "ligne6",
    "ligne7"
})
public class AdresseAfnorType {

    // Optional lines are dropped from the XML when null; only ligne4 and ligne6 are required by
    // the schema.
    protected String ligne1;
    protected String ligne2;
    protected String ligne3;
    // Required: JAXB still marshals a null here without complaint, so the check must happen before
    // sending.
    @XmlElement(required = true)
    protected String ligne4;
    protected String ligne5;
    // Second required line; a request with ligne6 unset breaks schema validation on the receiving
    // side.
    @XmlElement(required = true)
    protected String ligne6;
    // Last line in the sequence; the order ligne1 to ligne7 is fixed by propOrder.
    protected String ligne7;

    /**
     * Obtient la valeur de la propriété ligne1.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLigne1() {
        return ligne1;
    }

    /**
     * Définit la valeur de la propriété ligne1.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLigne1(String value) {
        this.ligne1 = value;
    }

    /**
     * Obtient la valeur de la propriété ligne2.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLigne2() {
        return ligne2;
    }

    /**
     * Définit la valeur de la propriété ligne2.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLigne2(String value) {
        this.ligne2 = value;
    }

    /**
     * Obtient la valeur de la propriété ligne3.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLigne3() {
        return ligne3;
    }

    /**
     * Définit la valeur de la propriété ligne3.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLigne3(String value) {
        this.ligne3 = value;
    }

    /**
     * Obtient la valeur de la propriété ligne4.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLigne4() {
        // Null until set, despite being required.
        return ligne4;
    }

    /**
     * Définit la valeur de la propriété ligne4.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLigne4(String value) {
        this.ligne4 = value;
    }

    /**
     * Obtient la valeur de la propriété ligne5.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLigne5() {
        return ligne5;
    }

    /**
     * Définit la valeur de la propriété ligne5.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLigne5(String value) {
        this.ligne5 = value;
    }

    /**
     * Obtient la valeur de la propriété ligne6.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLigne6() {
        // Null until set, despite being required.
        return ligne6;
    }

    /**
     * Définit la valeur de la propriété ligne6.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLigne6(String value) {
        this.ligne6 = value;
    }

    /**
     * Obtient la valeur de la propriété ligne7.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLigne7() {
        return ligne7;
    }

    /**
     * Définit la valeur de la propriété ligne7.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLigne7(String value) {
        this.ligne7 = value;
    }

}
