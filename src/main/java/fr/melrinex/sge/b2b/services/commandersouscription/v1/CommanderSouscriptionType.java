package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Type de données du message CommanderSouscription
 * 
 * <p>Java class for CommanderSouscriptionType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CommanderSouscriptionType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="demande" type="{http://melrinex.fr/sge/b2b/services/commandersouscription/v1}DemandeType"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommanderSouscriptionType", propOrder = {
    "demande"
})
public class CommanderSouscriptionType {

    // The single required child; a null demande still marshals, but without the element, so the
    // output breaks the schema.
    @XmlElement(required = true)
    protected DemandeType demande;

    /**
     * Gets the value of the demande property.
     * 
     * @return
     *     possible object is
     *     {@link DemandeType }
     *     
     */
    public DemandeType getDemande() {
        return demande;
    }

    /**
     * Sets the value of the demande property.
     * 
     * @param value
     *     allowed object is
     *     {@link DemandeType }
     *     
     */
    public void setDemande(DemandeType value) {
        this.demande = value;
    }

}
