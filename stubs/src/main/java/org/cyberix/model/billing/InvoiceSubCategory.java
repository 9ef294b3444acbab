// Stand-in for the billing platform's InvoiceSubCategory entity: only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.*;

@Entity
@Table(name = "billing_invoice_sub_cat")
public class InvoiceSubCategory extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "accounting_code_id")
    private AccountingCode accountingCode;

    public AccountingCode getAccountingCode() {
        return accountingCode;
    }

    public void setAccountingCode(AccountingCode accountingCode) {
        this.accountingCode = accountingCode;
    }
}
