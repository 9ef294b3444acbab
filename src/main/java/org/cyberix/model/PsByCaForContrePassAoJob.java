/*
 * Maps the mv_ps_ao_job table as a read-only link from a customer account id to a payment schedule
 * instance id. A cached named query joins through it to return every PaymentScheduleInstance tied
 * to one customer account.
 */
package org.cyberix.model;

import java.io.Serializable;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.QueryHint;
import javax.persistence.Table;

@Cacheable
@Entity
@Table(name = "mv_ps_ao_job")
@NamedQueries({
        // Matches each instance whose id equals the link's paymentScheduleInstanceId, filtered by
        // :caId. The cacheable hint stores the result list per caId value.
        @NamedQuery(name = "PsByCaForContrePassAoJob.findByPaymentScheduleInstancesByCaId", query = "select psi from PaymentScheduleInstance psi join PsByCaForContrePassAoJob psByCa on psi.id=psByCa.paymentScheduleInstanceId where psByCa.customerAccountId = :caId", hints = @QueryHint(name = "org.hibernate.cacheable", value = "TRUE")) })
public class PsByCaForContrePassAoJob implements Serializable {

    private static final long serialVersionUID = 1L;

    // JPA never writes either column here, since both are marked not insertable and not updatable.
    @Column(name = "customer_account_id", insertable = false, updatable = false)
    Long customerAccountId;

    // The payment schedule instance id alone serves as the entity identity, so one instance maps
    // to one link row.
    @Id
    @Column(name = "payment_schedule_inst_id", insertable = false, updatable = false)
    Long paymentScheduleInstanceId;

    public Long getCustomerAccountId() {
        return customerAccountId;
    }

    public void setCustomerAccountId(Long customerAccountId) {
        this.customerAccountId = customerAccountId;
    }

    public Long getPaymentScheduleInstanceId() {
        return paymentScheduleInstanceId;
    }

    public void setPaymentScheduleInstanceId(Long paymentScheduleInstanceId) {
        this.paymentScheduleInstanceId = paymentScheduleInstanceId;
    }
}
