// Stand-in for the billing platform's BillingRun entity: only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.*;
import java.util.Date;

@Entity
@Table(name = "billing_billing_run")
public class BillingRun extends org.cyberix.model.AuditableCFEntity {

    private static final long serialVersionUID = 1L;

    /** Step of the run (NEW, ..., VALIDATED); native SQL selects the VALIDATED runs. */
    @Column(name = "status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "process_date")
    private Date processDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "last_transaction_date")
    private Date lastTransactionDate;

    public Date getProcessDate() {
        return processDate;
    }

    public void setProcessDate(Date processDate) {
        this.processDate = processDate;
    }

    public Date getLastTransactionDate() {
        return lastTransactionDate;
    }

    public void setLastTransactionDate(Date lastTransactionDate) {
        this.lastTransactionDate = lastTransactionDate;
    }

}
