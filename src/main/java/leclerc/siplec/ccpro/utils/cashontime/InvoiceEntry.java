/*
 * Pairs an invoice operation with the amount to be matched against it, its customer account and a
 * grouping key. Only the invoice can be replaced after construction.
 */
package leclerc.siplec.ccpro.utils.cashontime;

import java.math.BigDecimal;

import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;

public class InvoiceEntry {

    private AccountOperation invoice;
    private final BigDecimal amountToMatch;
    private final String groupKey;
    private final CustomerAccount customerAccount;

    /**
     * Argument order differs from field order: customerAccount comes before groupKey.
     */
    public InvoiceEntry(AccountOperation invoice, BigDecimal amountToMatch, CustomerAccount customerAccount,  String groupKey) {
        this.customerAccount = customerAccount;
        this.invoice = invoice;
        this.amountToMatch = amountToMatch;
        this.groupKey = groupKey;
    }

    public CustomerAccount getCustomerAccount() {
        return customerAccount;
    }

    public AccountOperation getInvoice() {
        return invoice;
    }

    public BigDecimal getAmountToMatch() {
        return amountToMatch;
    }

    public String getGroupKey() {
        return groupKey;
    }

    /**
     * The only mutable field; amount, account and key are final and stay fixed for the entry's
     * life.
     */
    public void setInvoice(AccountOperation invoice) {
        this.invoice = invoice;
    }
}
