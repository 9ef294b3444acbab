// Stand-in for the billing platform's CommercialOrder entity: only the members this project uses.
package org.cyberix.model.cpq.commercial;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.AuditableCFEntity;

@Entity
@Table(name = "cpq_commercial_order")
public class CommercialOrder extends AuditableCFEntity {

    private static final long serialVersionUID = 1L;

    /** Name of a CommercialOrderEnum constant. */
    @Column(name = "status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
