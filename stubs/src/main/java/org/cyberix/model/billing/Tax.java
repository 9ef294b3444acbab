// Stand-in for the billing platform's Tax entity: only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "billing_tax")
public class Tax extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @javax.persistence.Column(name = "tax_percentage")
    private java.math.BigDecimal percent;

    @javax.persistence.ManyToOne
    @javax.persistence.JoinColumn(name = "accounting_code_id")
    private AccountingCode accountingCode;

    public java.math.BigDecimal getPercent() {
        return percent;
    }

    public void setPercent(java.math.BigDecimal percent) {
        this.percent = percent;
    }
}
