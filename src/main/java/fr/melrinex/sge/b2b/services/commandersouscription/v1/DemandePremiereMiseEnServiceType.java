/*
 * Holds the premiereMiseEnService block of DemandeType as a JAXB value object, nesting
 * ProductionAutonomeType and DemandeMiseSousTensionPourEssaiType. Elements are emitted in the
 * propOrder sequence. Null object fields are left out, while the primitive serviceCalendrierFrn is
 * always present.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DemandePremiereMiseEnServiceType", propOrder = { "consuelRemis", "nbPhases", "productionAutonome",
        "serviceCalendrierFrn", "miseSousTensionPourEssai" })
public class DemandePremiereMiseEnServiceType {

    protected Boolean consuelRemis;
    // BigInteger maps to xs:integer with no range limit. No bound is enforced here, so the setter
    // accepts any value, including zero or negative ones.
    protected BigInteger nbPhases;
    protected ProductionAutonomeType productionAutonome;
    protected boolean serviceCalendrierFrn;
    // Nested element: when it is null the whole block is omitted, and when it is set its own
    // primitive flag is always written.
    protected DemandeMiseSousTensionPourEssaiType miseSousTensionPourEssai;

    public Boolean isConsuelRemis() {
        return consuelRemis;
    }

    public void setConsuelRemis(Boolean value) {
        this.consuelRemis = value;
    }

    public BigInteger getNbPhases() {
        return nbPhases;
    }

    public void setNbPhases(BigInteger value) {
        this.nbPhases = value;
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

    public DemandeMiseSousTensionPourEssaiType getMiseSousTensionPourEssai() {
        return miseSousTensionPourEssai;
    }

    public void setMiseSousTensionPourEssai(DemandeMiseSousTensionPourEssaiType value) {
        this.miseSousTensionPourEssai = value;
    }

}
