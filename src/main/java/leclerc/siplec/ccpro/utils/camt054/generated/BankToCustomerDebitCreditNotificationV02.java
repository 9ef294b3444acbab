package leclerc.siplec.ccpro.utils.camt054.generated;

import java.util.ArrayList;
import java.util.List;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * <p>Java class for BankToCustomerDebitCreditNotificationV02 complex type.
 * Only the elements the project reads are mapped; other content of this type is skipped when unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BankToCustomerDebitCreditNotificationV02", propOrder = {
    "grpHdr",
    "ntfctn"
})
public class BankToCustomerDebitCreditNotificationV02 {

    @XmlElement(name = "GrpHdr", required = true)
    protected GroupHeader42 grpHdr;

    @XmlElement(name = "Ntfctn", required = true)
    protected List<AccountNotification2> ntfctn;

    /**
     * Gets the value of the grpHdr property.
     */
    public GroupHeader42 getGrpHdr() {
        // May be null: unmarshalling does not check required elements unless a schema is set.
        return grpHdr;
    }

    /**
     * Sets the value of the grpHdr property.
     */
    public void setGrpHdr(GroupHeader42 value) {
        this.grpHdr = value;
    }

    /**
     * Gets the value of the ntfctn property (the live list, created on first use).
     */
    public List<AccountNotification2> getNtfctn() {
        // Never returns null. The list is live: changes to it change this object, and there is no
        // setter, so adding entries goes through this getter.
        if (ntfctn == null) {
            ntfctn = new ArrayList<AccountNotification2>();
        }
        return this.ntfctn;
    }

}
