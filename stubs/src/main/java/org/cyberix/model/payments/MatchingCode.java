// Stand-in for the billing platform's MatchingCode entity: only the members this project uses.
package org.cyberix.model.payments;

import javax.persistence.*;

@Entity
@Table(name = "matching_code")
public class MatchingCode extends org.cyberix.model.AuditableEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "matching_amount_debit", precision = 23, scale = 12)
    private java.math.BigDecimal matchingAmountDebit;

    @Column(name = "matching_amount_credit", precision = 23, scale = 12)
    private java.math.BigDecimal matchingAmountCredit;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "matching_date")
    private java.util.Date matchingDate;

    @Enumerated(EnumType.STRING)
    @Column(name = "matching_type")
    private MatchingTypeEnum matchingType;

    @OneToMany(mappedBy = "matchingCode", cascade = CascadeType.ALL)
    private java.util.List<MatchingAmount> matchingAmounts = new java.util.ArrayList<>();

    public java.math.BigDecimal getMatchingAmountDebit() {
        return matchingAmountDebit;
    }

    public void setMatchingAmountDebit(java.math.BigDecimal matchingAmountDebit) {
        this.matchingAmountDebit = matchingAmountDebit;
    }

    public java.math.BigDecimal getMatchingAmountCredit() {
        return matchingAmountCredit;
    }

    public void setMatchingAmountCredit(java.math.BigDecimal matchingAmountCredit) {
        this.matchingAmountCredit = matchingAmountCredit;
    }

    public java.util.Date getMatchingDate() {
        return matchingDate;
    }

    public void setMatchingDate(java.util.Date matchingDate) {
        this.matchingDate = matchingDate;
    }

    public MatchingTypeEnum getMatchingType() {
        return matchingType;
    }

    public void setMatchingType(MatchingTypeEnum matchingType) {
        this.matchingType = matchingType;
    }

    public java.util.List<MatchingAmount> getMatchingAmounts() {
        return matchingAmounts;
    }

    public void setMatchingAmounts(java.util.List<MatchingAmount> matchingAmounts) {
        this.matchingAmounts = matchingAmounts;
    }
}
