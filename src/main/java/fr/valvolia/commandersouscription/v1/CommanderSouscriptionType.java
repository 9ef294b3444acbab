package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Type de la demande pour le service Commander une souscription
 * 
 * <p>Classe Java pour CommanderSouscriptionType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="CommanderSouscriptionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="demande" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}DemandeType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommanderSouscriptionType", propOrder = {
    "demande"
})
public class CommanderSouscriptionType {

    // The only element of the request; a request without it is invalid against the schema.
    @XmlElement(required = true)
    protected DemandeType demande;

    /**
     * Obtient la valeur de la propriété demande.
     * 
     * @return
     *     possible object is
     *     {@link DemandeType }
     *     
     */
    public DemandeType getDemande() {
        // Null until set.
        return demande;
    }

    /**
     * Définit la valeur de la propriété demande.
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
