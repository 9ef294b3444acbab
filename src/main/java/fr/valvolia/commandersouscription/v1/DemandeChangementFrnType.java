package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Select Demande qui a-t-elle -------------------------- Changement de fournisseur CFN
 * 
 * <p>
 * Classe Java pour DemandeChangementFrnType complex type.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="DemandeChangementFrnType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="releveSpecial" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="correction" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="motifCorrectionCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="serviceCalendrierFrn" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DemandeChangementFrnType", propOrder = { "releveSpecial", "correction", "motifCorrectionCode", "serviceCalendrierFrn" })
public class DemandeChangementFrnType {

    // Primitive boolean, so an unset field reads as false and is still marshalled; releveSpecial
    // is a required schema element, and a missing element in input also leaves it false.
    protected boolean releveSpecial;
    // Boxed Boolean because the element is optional (minOccurs 0): null means absent and no
    // element is written, which differs from an explicit false.
    protected Boolean correction;
    // Optional; null omits the element. No check ties this code to correction being true.
    protected String motifCorrectionCode;
    // Required element held as a primitive, so it can never be null and defaults to false when not
    // set.
    protected boolean serviceCalendrierFrn;

    /**
     * Obtient la valeur de la propriété releveSpecial.
     * 
     */
    public boolean isReleveSpecial() {
        return releveSpecial;
    }

    /**
     * Définit la valeur de la propriété releveSpecial.
     * 
     */
    public void setReleveSpecial(boolean value) {
        this.releveSpecial = value;
    }

    /**
     * Obtient la valeur de la propriété correction.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isCorrection() {
        // May return null when the element was absent; unboxing the result straight into a boolean
        // throws NullPointerException.
        return correction;
    }

    /**
     * Définit la valeur de la propriété correction.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setCorrection(Boolean value) {
        this.correction = value;
    }

    /**
     * Obtient la valeur de la propriété motifCorrectionCode.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMotifCorrectionCode() {
        return motifCorrectionCode;
    }

    /**
     * Définit la valeur de la propriété motifCorrectionCode.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setMotifCorrectionCode(String value) {
        this.motifCorrectionCode = value;
    }

    /**
     * Obtient la valeur de la propriété serviceCalendrierFrn.
     * 
     */
    public boolean isServiceCalendrierFrn() {
        return serviceCalendrierFrn;
    }

    /**
     * Définit la valeur de la propriété serviceCalendrierFrn.
     * 
     */
    public void setServiceCalendrierFrn(boolean value) {
        this.serviceCalendrierFrn = value;
    }

}
