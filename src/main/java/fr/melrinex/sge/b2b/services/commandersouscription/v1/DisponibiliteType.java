/*
 * Holds the disponibilite block of DemandeType, a required date plus an optional time and an
 * optional slot code, written in that order as separate elements.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisponibiliteType", propOrder = { "dateInterventionSouhaitee", "heureInterventionSouhaitee",
        "creneauHoraireCode" })
public class DisponibiliteType {

    // xs:date: only the calendar date and any timezone belong in the written form; the field
    // starts null despite required=true.
    @XmlElement(required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dateInterventionSouhaitee;
    // xs:time is kept as a separate element from the date, and nothing here combines them or
    // checks one against the other.
    @XmlSchemaType(name = "time")
    protected XMLGregorianCalendar heureInterventionSouhaitee;
    // A plain string code rather than an enum, so any value is accepted and passed through
    // unchanged.
    protected String creneauHoraireCode;

    public XMLGregorianCalendar getDateInterventionSouhaitee() {
        return dateInterventionSouhaitee;
    }

    public void setDateInterventionSouhaitee(XMLGregorianCalendar value) {
        this.dateInterventionSouhaitee = value;
    }

    public XMLGregorianCalendar getHeureInterventionSouhaitee() {
        return heureInterventionSouhaitee;
    }

    public void setHeureInterventionSouhaitee(XMLGregorianCalendar value) {
        this.heureInterventionSouhaitee = value;
    }

    public String getCreneauHoraireCode() {
        return creneauHoraireCode;
    }

    public void setCreneauHoraireCode(String value) {
        this.creneauHoraireCode = value;
    }

}
