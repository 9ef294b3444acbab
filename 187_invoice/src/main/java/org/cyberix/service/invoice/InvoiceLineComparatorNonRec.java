/*
 * Builds a comparison key for a non-recurring invoice line from its service instance's HWCODE
 * attribute, unit price, subscription billing cycle, contract code and the dates of its first
 * rated transaction. Two keys are equal when all six values match.
 */
package org.cyberix.service.invoice;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.service.base.CyberixFunctionMapper;

@Getter
@Setter
@ToString
public class InvoiceLineComparatorNonRec {

    private String hwCode = "";
    private BigDecimal unitPrice;
    private BillingCycle billingCycle;
    private String contractCode;
    private Date startDate;
    private Date endDate;

    public InvoiceLineComparatorNonRec(InvoiceLine invoiceLine, String contractCode, ServiceInstance serviceInstance){
        // A null contract code becomes an empty string, so equals can call contractCode.equals
        // without a null check.
        this.contractCode = Objects.toString(contractCode, "");
        this.hwCode = (String) CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "HWCODE");
        this.unitPrice = invoiceLine.getUnitPrice();
        this.billingCycle = invoiceLine.getSubscription().getBillingCycle();
        // Only the first rated transaction supplies the dates, and an empty list makes get(0)
        // throw.
        this.startDate = invoiceLine.getRatedTransactions().get(0).getStartDate();
        this.endDate = invoiceLine.getRatedTransactions().get(0).getEndDate();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof InvoiceLineComparatorNonRec))
            return false;

        InvoiceLineComparatorNonRec comp = (InvoiceLineComparatorNonRec) obj;
        // Only hwCode is compared null-tolerantly. BigDecimal.equals also compares scale, so 5.0
        // and 5.00 differ.
        return Objects.equals(this.hwCode, comp.getHwCode())
                && this.unitPrice.equals(comp.getUnitPrice())
                && this.billingCycle.equals(comp.getBillingCycle())
                && this.contractCode.equals(comp.getContractCode())
                && this.startDate.equals(comp.getStartDate())
                && this.endDate.equals(comp.getEndDate());
    }

    @Override
    public int hashCode() {

        // The dates are left out of the hash, but keys that are equal still share a hash because
        // these four fields also decide equals.
        return Objects.hash(this.hwCode, this.unitPrice, this.billingCycle, this.contractCode);
    }
}
