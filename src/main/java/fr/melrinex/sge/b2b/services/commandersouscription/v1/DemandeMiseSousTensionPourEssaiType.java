/*
 * Holds the miseSousTensionPourEssai block nested in DemandePremiereMiseEnServiceType, a flag plus
 * optional start and end dates written in that order.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DemandeMiseSousTensionPourEssaiType", propOrder = { "miseSousTensionPourEssaiSouhaitee",
        "dateDebutSouhaitee", "dateFinSouhaitee" })
public class DemandeMiseSousTensionPourEssaiType {

    // Always written and false by default, even when both dates are null.
    protected boolean miseSousTensionPourEssaiSouhaitee;
    // Both dates are optional xs:date values. No check here ties them together, so a start after
    // the end, or dates given while the flag is false, are stored and marshalled as given.
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dateDebutSouhaitee;
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar dateFinSouhaitee;

    public boolean isMiseSousTensionPourEssaiSouhaitee() {
        return miseSousTensionPourEssaiSouhaitee;
    }

    public void setMiseSousTensionPourEssaiSouhaitee(boolean value) {
        this.miseSousTensionPourEssaiSouhaitee = value;
    }

    public XMLGregorianCalendar getDateDebutSouhaitee() {
        return dateDebutSouhaitee;
    }

    public void setDateDebutSouhaitee(XMLGregorianCalendar value) {
        this.dateDebutSouhaitee = value;
    }

    public XMLGregorianCalendar getDateFinSouhaitee() {
        return dateFinSouhaitee;
    }

    public void setDateFinSouhaitee(XMLGregorianCalendar value) {
        this.dateFinSouhaitee = value;
    }

}
