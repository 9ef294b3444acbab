package fr.valvolia.commandersouscription.v1;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds.ClientFinalCategorieCodeType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.AdresseAfnorType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.CoordonneesContactType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.PersonneMoraleType;
import fr.melrinex.sge.b2b.services.commandersouscription.v1.PersonnePhysiqueType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Client final
 * 
 * <p>Classe Java pour ClientFinalType complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="ClientFinalType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;choice>
 *           &lt;element name="personnePhysique" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}PersonnePhysiqueType"/>
 *           &lt;element name="personneMorale" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}PersonneMoraleType"/>
 *         &lt;/choice>
 *         &lt;element name="coordonneesContact" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}CoordonneesContactType" minOccurs="0"/>
 *         &lt;element name="adressePostale" type="{http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1}AdresseAfnorType" minOccurs="0"/>
 *         &lt;element name="categorieCode" type="{http://www.ixnebex.fr/sge/b2b/dictionnaire/v5.0/ds}ClientFinalCategorieCodeType"/>
 *         &lt;element name="residencePrincipale" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="refFrn" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClientFinalType", propOrder = {
    "personnePhysique",
    "personneMorale",
    "coordonneesContact",
    "adressePostale",
    "categorieCode",
    "residencePrincipale",
    "refFrn"
})
public class ClientFinalType {

    // Schema choice: exactly one of personnePhysique or personneMorale should be set; the setters
    // do not enforce this, so setting both produces invalid XML.
    protected PersonnePhysiqueType personnePhysique;
    // Other half of the choice with personnePhysique.
    protected PersonneMoraleType personneMorale;
    protected CoordonneesContactType coordonneesContact;
    protected AdresseAfnorType adressePostale;
    // Required; @XmlSchemaType marks the enum as carried as an xs:string on the wire.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected ClientFinalCategorieCodeType categorieCode;
    // Boxed Boolean so that null can mean the element is absent rather than false.
    protected Boolean residencePrincipale;
    protected String refFrn;

    /**
     * Obtient la valeur de la propriété personnePhysique.
     * 
     * @return
     *     possible object is
     *     {@link PersonnePhysiqueType }
     *     
     */
    public PersonnePhysiqueType getPersonnePhysique() {
        return personnePhysique;
    }

    /**
     * Définit la valeur de la propriété personnePhysique.
     * 
     * @param value
     *     allowed object is
     *     {@link PersonnePhysiqueType }
     *     
     */
    public void setPersonnePhysique(PersonnePhysiqueType value) {
        this.personnePhysique = value;
    }

    /**
     * Obtient la valeur de la propriété personneMorale.
     * 
     * @return
     *     possible object is
     *     {@link PersonneMoraleType }
     *     
     */
    public PersonneMoraleType getPersonneMorale() {
        return personneMorale;
    }

    /**
     * Définit la valeur de la propriété personneMorale.
     * 
     * @param value
     *     allowed object is
     *     {@link PersonneMoraleType }
     *     
     */
    public void setPersonneMorale(PersonneMoraleType value) {
        this.personneMorale = value;
    }

    /**
     * Obtient la valeur de la propriété coordonneesContact.
     * 
     * @return
     *     possible object is
     *     {@link CoordonneesContactType }
     *     
     */
    public CoordonneesContactType getCoordonneesContact() {
        return coordonneesContact;
    }

    /**
     * Définit la valeur de la propriété coordonneesContact.
     * 
     * @param value
     *     allowed object is
     *     {@link CoordonneesContactType }
     *     
     */
    public void setCoordonneesContact(CoordonneesContactType value) {
        this.coordonneesContact = value;
    }

    /**
     * Obtient la valeur de la propriété adressePostale.
     * 
     * @return
     *     possible object is
     *     {@link AdresseAfnorType }
     *     
     */
    public AdresseAfnorType getAdressePostale() {
        return adressePostale;
    }

    /**
     * Définit la valeur de la propriété adressePostale.
     * 
     * @param value
     *     allowed object is
     *     {@link AdresseAfnorType }
     *     
     */
    public void setAdressePostale(AdresseAfnorType value) {
        this.adressePostale = value;
    }

    /**
     * Obtient la valeur de la propriété categorieCode.
     * 
     * @return
     *     possible object is
     *     {@link ClientFinalCategorieCodeType }
     *     
     */
    public ClientFinalCategorieCodeType getCategorieCode() {
        return categorieCode;
    }

    /**
     * Définit la valeur de la propriété categorieCode.
     * 
     * @param value
     *     allowed object is
     *     {@link ClientFinalCategorieCodeType }
     *     
     */
    public void setCategorieCode(ClientFinalCategorieCodeType value) {
        this.categorieCode = value;
    }

    /**
     * Obtient la valeur de la propriété residencePrincipale.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isResidencePrincipale() {
        // Returns null when the element was absent; unboxing straight to boolean would throw.
        return residencePrincipale;
    }

    /**
     * Définit la valeur de la propriété residencePrincipale.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setResidencePrincipale(Boolean value) {
        this.residencePrincipale = value;
    }

    /**
     * Obtient la valeur de la propriété refFrn.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRefFrn() {
        return refFrn;
    }

    /**
     * Définit la valeur de la propriété refFrn.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRefFrn(String value) {
        this.refFrn = value;
    }

}
