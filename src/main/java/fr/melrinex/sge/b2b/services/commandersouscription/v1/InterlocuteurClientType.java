/*
 * Describes the interlocuteurClient contact as a JAXB value object: a required person and required
 * contact details, plus an optional personneMorale and postal address, written in the propOrder
 * sequence. Its first three elements match InterlocuteurInterventionType, which lacks only the
 * address.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InterlocuteurClientType", propOrder = { "personnePhysique", "personneMorale", "coordonneesContact",
        "adressePostale" })
public class InterlocuteurClientType {

    // personnePhysique and personneMorale can both be set at once; nothing here makes them
    // exclusive.
    @XmlElement(required = true)
    protected PersonnePhysiqueType personnePhysique;
    protected PersonneMoraleRestreinteType personneMorale;
    // Required in the schema, but the field starts null and the setter accepts null.
    @XmlElement(required = true)
    protected CoordonneesContactType coordonneesContact;
    // Optional AdresseAfnorType: null omits the address element.
    protected AdresseAfnorType adressePostale;

    public PersonnePhysiqueType getPersonnePhysique() {
        return personnePhysique;
    }

    public void setPersonnePhysique(PersonnePhysiqueType value) {
        this.personnePhysique = value;
    }

    public PersonneMoraleRestreinteType getPersonneMorale() {
        return personneMorale;
    }

    public void setPersonneMorale(PersonneMoraleRestreinteType value) {
        this.personneMorale = value;
    }

    public CoordonneesContactType getCoordonneesContact() {
        return coordonneesContact;
    }

    public void setCoordonneesContact(CoordonneesContactType value) {
        this.coordonneesContact = value;
    }

    public AdresseAfnorType getAdressePostale() {
        return adressePostale;
    }

    public void setAdressePostale(AdresseAfnorType value) {
        this.adressePostale = value;
    }

}
