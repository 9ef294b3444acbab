package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import fr.ixnebex.sge.b2b.dictionnaire.v5_0.ds.ClientFinalCategorieCodeType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Les données sur le client final
 * 
 * <p>Java class for ClientFinalType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ClientFinalType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice&gt;
 *         &lt;element name="personnePhysique" type="{http://melrinex.fr/sge/b2b/services/commandersouscription/v1}PersonnePhysiqueType"/&gt;
 *         &lt;element name="personneMorale" type="{http://melrinex.fr/sge/b2b/services/commandersouscription/v1}PersonneMoraleType"/&gt;
 *       &lt;/choice&gt;
 *       &lt;element name="coordonneesContact" type="{http://melrinex.fr/sge/b2b/services/commandersouscription/v1}CoordonneesContactType" minOccurs="0"/&gt;
 *       &lt;element name="adressePostale" type="{http://melrinex.fr/sge/b2b/services/commandersouscription/v1}AdresseAfnorType" minOccurs="0"/&gt;
 *       &lt;element name="categorieCode" type="{http://ixnebex.fr/sge/b2b/dictionnaire/types/v5.0/1}ClientFinalCategorieCodeType"/&gt;
 *       &lt;element name="residencePrincipale" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *       &lt;element name="refFrn" type="{http://melrinex.fr/sge/b2b/services/commandersouscription/v1}ReferenceType" minOccurs="0"/&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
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

    // personnePhysique and personneMorale form a schema choice, so exactly one should be set. The
    // class does not enforce this, and setting both writes both.
    protected PersonnePhysiqueType personnePhysique;
    protected PersonneMoraleType personneMorale;
    protected CoordonneesContactType coordonneesContact;
    protected AdresseAfnorType adressePostale;
    // Required and written as a string; leaving it null drops the element and breaks the schema.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected ClientFinalCategorieCodeType categorieCode;
    // Boxed Boolean so that null can mean absent; isResidencePrincipale can therefore return null
    // and must not be unboxed blindly.
    protected Boolean residencePrincipale;
    // refFrn is declared ReferenceType in the schema but mapped to a plain String.
    protected String refFrn;

    /**
     * Gets the value of the personnePhysique property.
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
     * Sets the value of the personnePhysique property.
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
     * Gets the value of the personneMorale property.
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
     * Sets the value of the personneMorale property.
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
     * Gets the value of the coordonneesContact property.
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
     * Sets the value of the coordonneesContact property.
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
     * Gets the value of the adressePostale property.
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
     * Sets the value of the adressePostale property.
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
     * Gets the value of the categorieCode property.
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
     * Sets the value of the categorieCode property.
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
     * Gets the value of the residencePrincipale property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isResidencePrincipale() {
        return residencePrincipale;
    }

    /**
     * Sets the value of the residencePrincipale property.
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
     * Gets the value of the refFrn property.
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
     * Sets the value of the refFrn property.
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
