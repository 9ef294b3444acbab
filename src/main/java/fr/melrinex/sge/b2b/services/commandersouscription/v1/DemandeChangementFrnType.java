/*
 * Holds the options of a changementFrn request as a JAXB value object. JAXB reads the fields
 * directly and writes them in the propOrder sequence; there is no logic beyond plain getters and
 * setters.
 */
package fr.melrinex.sge.b2b.services.commandersouscription.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DemandeChangementFrnType", propOrder = { "releveSpecial", "correction", "motifCorrectionCode",
        "serviceCalendrierFrn" })
public class DemandeChangementFrnType {

    // Primitive booleans default to false and can never be null, so JAXB always writes
    // releveSpecial and serviceCalendrierFrn, even when no setter was called.
    protected boolean releveSpecial;
    // Wrapper Boolean: unlike the primitive flags, a null value leaves the element out of the XML.
    protected Boolean correction;
    protected String motifCorrectionCode;
    protected boolean serviceCalendrierFrn;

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

    public boolean isServiceCalendrierFrn() {
        return serviceCalendrierFrn;
    }

    public void setServiceCalendrierFrn(boolean value) {
        this.serviceCalendrierFrn = value;
    }

}
