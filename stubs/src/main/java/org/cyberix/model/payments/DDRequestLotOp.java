// Stand-in for the billing platform's DDRequestLotOp entity: only the members this project uses.
package org.cyberix.model.payments;

import org.cyberix.model.filter.Filter;
import org.cyberix.model.scripts.ScriptInstance;
import org.cyberix.model.admin.Seller;
import java.util.Date;
import java.math.BigDecimal;
import javax.persistence.*;

@Entity
@Table(name = "ar_ddrequest_lot_op")
public class DDRequestLotOp extends org.cyberix.model.AuditableEntity {

    private static final long serialVersionUID = 1L;

    @Enumerated(EnumType.STRING)
    @Column(name = "ddrequest_op")
    private DDRequestOpEnum ddrequestOp;

    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private DDRequestOpStatusEnum status;

    @Column(name = "error_cause")
    private String errorCause;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "from_due_date")
    private Date fromDueDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "to_due_date")
    private Date toDueDate;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "dd_request_builder_id")
    private DDRequestBuilder ddRequestBuilder;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "seller_id")
    private Seller seller;

    @Enumerated(EnumType.STRING)
    @Column(name = "payment_or_refund_enum")
    private PaymentOrRefundEnum paymentOrRefundEnum;

    @Column(name = "recurrent")
    private Boolean recurrent;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "script_instance_id")
    private ScriptInstance scriptInstance;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ddrequest_l_o_t_id")
    private DDRequestLOT ddrequestLOT;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "filter_id")
    private Filter filter;

    public DDRequestOpEnum getDdrequestOp() {
        return ddrequestOp;
    }

    public void setDdrequestOp(DDRequestOpEnum ddrequestOp) {
        this.ddrequestOp = ddrequestOp;
    }

    public DDRequestOpStatusEnum getStatus() {
        return status;
    }

    public void setStatus(DDRequestOpStatusEnum status) {
        this.status = status;
    }

    public String getErrorCause() {
        return errorCause;
    }

    public void setErrorCause(String errorCause) {
        this.errorCause = errorCause;
    }

    public Date getFromDueDate() {
        return fromDueDate;
    }

    public void setFromDueDate(Date fromDueDate) {
        this.fromDueDate = fromDueDate;
    }

    public Date getToDueDate() {
        return toDueDate;
    }

    public void setToDueDate(Date toDueDate) {
        this.toDueDate = toDueDate;
    }

    public DDRequestBuilder getDdRequestBuilder() {
        return ddRequestBuilder;
    }

    public void setDdRequestBuilder(DDRequestBuilder ddRequestBuilder) {
        this.ddRequestBuilder = ddRequestBuilder;
    }

    public Seller getSeller() {
        return seller;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    public PaymentOrRefundEnum getPaymentOrRefundEnum() {
        return paymentOrRefundEnum;
    }

    public void setPaymentOrRefundEnum(PaymentOrRefundEnum paymentOrRefundEnum) {
        this.paymentOrRefundEnum = paymentOrRefundEnum;
    }

    public Boolean getRecurrent() {
        return recurrent;
    }

    public void setRecurrent(Boolean recurrent) {
        this.recurrent = recurrent;
    }

    public ScriptInstance getScriptInstance() {
        return scriptInstance;
    }

    public void setScriptInstance(ScriptInstance scriptInstance) {
        this.scriptInstance = scriptInstance;
    }

    public DDRequestLOT getDdrequestLOT() {
        return ddrequestLOT;
    }

    public void setDdrequestLOT(DDRequestLOT ddrequestLOT) {
        this.ddrequestLOT = ddrequestLOT;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }
}
