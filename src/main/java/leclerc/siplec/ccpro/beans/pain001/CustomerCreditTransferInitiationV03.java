package leclerc.siplec.ccpro.beans.pain001;

import java.util.ArrayList;
import java.util.List;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * <p>Java class for CustomerCreditTransferInitiationV03 complex type.
 * Only the elements the project reads are mapped; other content of this type is skipped when unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerCreditTransferInitiationV03", propOrder = {
    "grpHdr",
    "pmtInf"
})
public class CustomerCreditTransferInitiationV03 {

    // propOrder writes GrpHdr before PmtInf; unless a schema is set on the unmarshaller, a missing
    // GrpHdr is not rejected and this stays null.
    @XmlElement(name = "GrpHdr", required = true)
    protected GroupHeader32 grpHdr;

    @XmlElement(name = "PmtInf", required = true)
    protected List<PaymentInstructionInformation3> pmtInf;

    /**
     * Gets the value of the grpHdr property.
     */
    public GroupHeader32 getGrpHdr() {
        return grpHdr;
    }

    /**
     * Sets the value of the grpHdr property.
     */
    public void setGrpHdr(GroupHeader32 value) {
        this.grpHdr = value;
    }

    /**
     * Gets the value of the pmtInf property (the live list, created on first use).
     */
    public List<PaymentInstructionInformation3> getPmtInf() {
        // Never returns null: an absent PmtInf gives an empty list, and since there is no setter,
        // instructions are added through the returned list.
        if (pmtInf == null) {
            pmtInf = new ArrayList<PaymentInstructionInformation3>();
        }
        return this.pmtInf;
    }

}
