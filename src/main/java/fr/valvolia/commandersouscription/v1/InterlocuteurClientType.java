package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Classe Java pour InterlocuteurClientType complex type.
 * 
 * <p>
 * Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="InterlocuteurClientType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="personnePhysique" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}PersonnePhysiqueType"/>
 *         &lt;element name="personneMorale" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}PersonneMoraleRestreinteType" minOccurs="0"/>
 *         &lt;element name="coordonneesContact" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}CoordonneesContactType"/>
 *         &lt;element name="adressePostale" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1}AdresseAfnorType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InterlocuteurClientType", propOrder = { "personnePhysique", "personneMorale", "coordonneesContact", "adressePostale" })
public class InterlocuteurClientType {

    // Required block; null leaves the element out when marshalling.
    @XmlElement(required = true)
    protected PersonnePhysiqueType personnePhysique;
    // This field uses this package's PersonneMoraleRestreinteType, as InterlocuteurInterventionType does.
    protected PersonneMoraleRestreinteType personneMorale;
    // Required contact details block.
    @XmlElement(required = true)
    protected CoordonneesContactType coordonneesContact;
    // Optional postal address, which InterlocuteurInterventionType does not have.
    protected AdresseAfnorType adressePostale;

    /**
     * Obtient la valeur de la propriété personnePhysique.
     * 
     * @return possible object is {@link PersonnePhysiqueType }
     * 
     */
    public PersonnePhysiqueType getPersonnePhysique() {
        return personnePhysique;
    }

    /**
     * Définit la valeur de la propriété personnePhysique.
     * 
     * @param value allowed object is {@link PersonnePhysiqueType }
     * 
     */
    public void setPersonnePhysique(PersonnePhysiqueType value) {
        this.personnePhysique = value;
    }

    /**
     * Obtient la valeur de la propriété personneMorale.
     * 
     * @return possible object is {@link PersonneMoraleRestreinteType }
     * 
     */
    public PersonneMoraleRestreinteType getPersonneMorale() {
        // Returns null when the element was absent.
        return personneMorale;
    }

    /**
     * Définit la valeur de la propriété personneMorale.
     * 
     * @param value allowed object is {@link PersonneMoraleRestreinteType }
     * 
     */
    public void setPersonneMorale(PersonneMoraleRestreinteType value) {
        this.personneMorale = value;
    }

    /**
     * Obtient la valeur de la propriété coordonneesContact.
     * 
     * @return possible object is {@link CoordonneesContactType }
     * 
     */
    public CoordonneesContactType getCoordonneesContact() {
        return coordonneesContact;
    }

    /**
     * Définit la valeur de la propriété coordonneesContact.
     * 
     * @param value allowed object is {@link CoordonneesContactType }
     * 
     */
    public void setCoordonneesContact(CoordonneesContactType value) {
        this.coordonneesContact = value;
    }

    /**
     * Obtient la valeur de la propriété adressePostale.
     * 
     * @return possible object is {@link AdresseAfnorType }
     * 
     */
    public AdresseAfnorType getAdressePostale() {
        return adressePostale;
    }

    /**
     * Définit la valeur de la propriété adressePostale.
     * 
     * @param value allowed object is {@link AdresseAfnorType }
     * 
     */
    public void setAdressePostale(AdresseAfnorType value) {
        this.adressePostale = value;
    }

}
