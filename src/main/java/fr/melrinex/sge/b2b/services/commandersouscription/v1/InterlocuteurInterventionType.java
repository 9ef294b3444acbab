/*
 * Describes the interlocuteurIntervention contact as a JAXB value object, with the same first
 * three elements in the same order as InterlocuteurClientType but no postal address. Setters store
 * references directly, so a PersonnePhysiqueType can be shared with InterlocuteurClientType, and a
 * change made through one is seen through the other.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InterlocuteurInterventionType", propOrder = { "personnePhysique", "personneMorale",
        "coordonneesContact" })
public class InterlocuteurInterventionType {

    // Required in the schema, but the field starts null and no check here enforces it.
    @XmlElement(required = true)
    protected PersonnePhysiqueType personnePhysique;
    // Optional: null leaves personneMorale out of the XML.
    protected PersonneMoraleRestreinteType personneMorale;
    @XmlElement(required = true)
    protected CoordonneesContactType coordonneesContact;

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

}
