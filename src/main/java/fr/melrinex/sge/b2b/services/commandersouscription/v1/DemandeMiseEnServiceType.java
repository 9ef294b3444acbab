/*
 * Holds the miseEnService block of DemandeType as a JAXB value object, marshalled in the propOrder
 * sequence. It mixes optional wrapper flags, which vanish from the XML when null, with primitive
 * flags that are always written and default to false.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DemandeMiseEnServiceType", propOrder = { "urgent", "releveSpecial", "correction",
        "motifCorrectionCode", "productionAutonome", "serviceCalendrierFrn" })
public class DemandeMiseEnServiceType {

    // Three states for urgent and correction: null means the element is absent, while true or
    // false is written explicitly.
    protected Boolean urgent;
    protected boolean releveSpecial;
    protected Boolean correction;
    // Free string with no link enforced to correction; a motif can be set while correction is null
    // or false.
    protected String motifCorrectionCode;
    // The same ProductionAutonomeType that DemandePremiereMiseEnServiceType uses; null omits the
    // element.
    protected ProductionAutonomeType productionAutonome;
    protected boolean serviceCalendrierFrn;

    public Boolean isUrgent() {
        return urgent;
    }

    public void setUrgent(Boolean value) {
        this.urgent = value;
    }

    public boolean isReleveSpecial() {
        return releveSpecial;
    }

    public void setReleveSpecial(boolean value) {
        this.releveSpecial = value;
    }

    public Boolean isCorrection() {
        return correction;
    }

    public void setCorrection(Boolean value) {
        this.correction = value;
    }

    public String getMotifCorrectionCode() {
        return motifCorrectionCode;
    }

    public void setMotifCorrectionCode(String value) {
        this.motifCorrectionCode = value;
    }

    public ProductionAutonomeType getProductionAutonome() {
        return productionAutonome;
    }

    public void setProductionAutonome(ProductionAutonomeType value) {
        this.productionAutonome = value;
    }

    public boolean isServiceCalendrierFrn() {
        return serviceCalendrierFrn;
    }

    public void setServiceCalendrierFrn(boolean value) {
        this.serviceCalendrierFrn = value;
    }

}
