/*
 * Maps the contre_pass_aos_by_ca table as a read-only link from a customer account id to an
 * account operation id. A cached named query uses that link to fetch the RecordedInvoice rows of
 * one customer account.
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
@Table(name = "contre_pass_aos_by_ca")
@NamedQueries({
        // Returns the account's other invoices: the row whose id equals :currentAoId is left out.
        // The hint lets Hibernate cache each result list by its parameter pair.
        @NamedQuery(name = "ContrePassAosByCa.getContrePassAosByCaId", query = "SELECT ri FROM RecordedInvoice ri JOIN ContrePassAosByCa caAo ON ri.id = caAo.accountOperationId WHERE caAo.customerAccountId = :customerAccountId and ri.id != :currentAoId", hints = @QueryHint(name = "org.hibernate.cacheable", value = "TRUE")) })
public class ContrePassAosByCa implements Serializable {

    private static final long serialVersionUID = 1L;

    // Neither column can be inserted or updated, so JPA only reads these values from the table.
    @Column(name = "customer_account_id", insertable = false, updatable = false)
    Long customerAccountId;

    // Identity rests on the account operation id alone, so rows are told apart by operation, not
    // by customer account.
    @Id
    @Column(name = "account_operation_id", insertable = false, updatable = false)
    Long accountOperationId;

    public Long getCustomerAccountId() {
        return customerAccountId;
    }

    public void setCustomerAccountId(Long customerAccountId) {
        this.customerAccountId = customerAccountId;
    }

    public Long getAccountOperationId() {
        return accountOperationId;
    }

    public void setAccountOperationId(Long accountOperationId) {
        this.accountOperationId = accountOperationId;
    }
}
