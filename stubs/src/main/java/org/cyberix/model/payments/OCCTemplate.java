// Stand-in for the billing platform's OCCTemplate entity: only the members this project uses.
package org.cyberix.model.payments;

import org.cyberix.model.billing.AccountingCode;
import javax.persistence.*;

@Entity
@Table(name = "occ_template")
public class OCCTemplate extends org.cyberix.model.BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "accounting_code_id")
    private AccountingCode accountingCode;

    @Enumerated(EnumType.STRING)
    @Column(name = "occ_category")
    private OperationCategoryEnum occCategory;

    @Column(name = "account_code_client_side")
    private String accountCodeClientSide;

    public AccountingCode getAccountingCode() {
        return accountingCode;
    }

    public void setAccountingCode(AccountingCode accountingCode) {
        this.accountingCode = accountingCode;
    }

    public OperationCategoryEnum getOccCategory() {
        return occCategory;
    }

    public void setOccCategory(OperationCategoryEnum occCategory) {
        this.occCategory = occCategory;
    }

    public String getAccountCodeClientSide() {
        return accountCodeClientSide;
    }

    public void setAccountCodeClientSide(String accountCodeClientSide) {
        this.accountCodeClientSide = accountCodeClientSide;
    }
}
