/*
 * Holds a subscription's tariff structure as a JAXB bean whose six fields are read and written
 * directly (field access) in the propOrder sequence, so reordering that list changes the element
 * order in the XML. The getters and setters only store and return references, and no value is
 * checked.
 */
package fr.valvolia.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StructureTarifaireType", propOrder = { "formuleTarifaireAcheminementCode", "longueUtilisation", "puissanceMaximumSouscrite", "denivelePuissances", "calendrierFrnCode", "groupePeriodeMobileCode" })
public class StructureTarifaireType {

    // This is one of the two fields flagged as required, which makes its element mandatory in the
    // schema; the setter still takes null.
    @XmlElement(required = true)
    protected String formuleTarifaireAcheminementCode;
    // This element is optional, as are the power gap and the two codes below, so each is left out
    // of the XML when null.
    protected LongueUtilisationType longueUtilisation;
    // Also required; it holds the subscribed maximum power as a nested complex type rather than a
    // plain number.
    @XmlElement(required = true)
    protected PuissanceType puissanceMaximumSouscrite;
    protected DenivelePuissancesType denivelePuissances;
    protected String calendrierFrnCode;
    protected String groupePeriodeMobileCode;

    public String getFormuleTarifaireAcheminementCode() {
        return formuleTarifaireAcheminementCode;
    }

    public void setFormuleTarifaireAcheminementCode(String value) {
        this.formuleTarifaireAcheminementCode = value;
    }

    public LongueUtilisationType getLongueUtilisation() {
        return longueUtilisation;
    }

    public void setLongueUtilisation(LongueUtilisationType value) {
        this.longueUtilisation = value;
    }

    public PuissanceType getPuissanceMaximumSouscrite() {
        return puissanceMaximumSouscrite;
    }

    public void setPuissanceMaximumSouscrite(PuissanceType value) {
        this.puissanceMaximumSouscrite = value;
    }

    public DenivelePuissancesType getDenivelePuissances() {
        return denivelePuissances;
    }

    public void setDenivelePuissances(DenivelePuissancesType value) {
        this.denivelePuissances = value;
    }

    public String getCalendrierFrnCode() {
        return calendrierFrnCode;
    }

    public void setCalendrierFrnCode(String value) {
        this.calendrierFrnCode = value;
    }

    public String getGroupePeriodeMobileCode() {
        return groupePeriodeMobileCode;
    }

    public void setGroupePeriodeMobileCode(String value) {
        this.groupePeriodeMobileCode = value;
    }

}
