// Stand-in for the billing platform's MatchingAmount entity (the part of an account operation settled by a matching code): only the members this project uses.
package org.cyberix.model.payments;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.AuditableEntity;

@Entity
@Table(name = "matching_amount")
public class MatchingAmount extends AuditableEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "matching_amount", precision = 23, scale = 12)
    private BigDecimal matchingAmount;

    @ManyToOne
    @JoinColumn(name = "account_operation_id")
    private AccountOperation accountOperation;

    @ManyToOne
    @JoinColumn(name = "matching_code_id")
    private MatchingCode matchingCode;

    public BigDecimal getMatchingAmount() {
        return matchingAmount;
    }

    public void setMatchingAmount(BigDecimal matchingAmount) {
        this.matchingAmount = matchingAmount;
    }

    public AccountOperation getAccountOperation() {
        return accountOperation;
    }

    public void setAccountOperation(AccountOperation accountOperation) {
        this.accountOperation = accountOperation;
    }

    public MatchingCode getMatchingCode() {
        return matchingCode;
    }

    public void setMatchingCode(MatchingCode matchingCode) {
        this.matchingCode = matchingCode;
    }
}
