// Stand-in for the billing platform's DDRequestLOT entity: only the members this project uses.
package org.cyberix.model.payments;

import org.cyberix.model.admin.Seller;
import java.util.List;
import java.util.Date;
import java.math.BigDecimal;
import javax.persistence.*;

@Entity
@Table(name = "ar_ddrequest_lot")
public class DDRequestLOT extends org.cyberix.model.AuditableEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "file_name")
    private String fileName;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "send_date")
    private Date sendDate;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "dd_request_builder_id")
    private DDRequestBuilder ddRequestBuilder;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "seller_id")
    private Seller seller;

    @Enumerated(EnumType.STRING)
    @Column(name = "payment_or_refund_enum")
    private PaymentOrRefundEnum paymentOrRefundEnum;

    @Column(name = "rejected_cause")
    private String rejectedCause;

    @Column(name = "nb_items_ok")
    private Integer nbItemsOk;

    @Column(name = "nb_items_ko")
    private Integer nbItemsKo;

    @Column(name = "total_amount", precision = 23, scale = 12)
    private BigDecimal totalAmount;

    @Column(name = "payment_created")
    private boolean paymentCreated;

    @OneToMany(mappedBy = "ddRequestLOT")
    private List<DDRequestItem> ddrequestItems;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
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

    public String getRejectedCause() {
        return rejectedCause;
    }

    public void setRejectedCause(String rejectedCause) {
        this.rejectedCause = rejectedCause;
    }

    public Integer getNbItemsOk() {
        return nbItemsOk;
    }

    public void setNbItemsOk(Integer nbItemsOk) {
        this.nbItemsOk = nbItemsOk;
    }

    public Integer getNbItemsKo() {
        return nbItemsKo;
    }

    public void setNbItemsKo(Integer nbItemsKo) {
        this.nbItemsKo = nbItemsKo;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public boolean isPaymentCreated() {
        return paymentCreated;
    }

    public void setPaymentCreated(boolean paymentCreated) {
        this.paymentCreated = paymentCreated;
    }

    public List<DDRequestItem> getDdrequestItems() {
        return ddrequestItems;
    }

    public void setDdrequestItems(List<DDRequestItem> ddrequestItems) {
        this.ddrequestItems = ddrequestItems;
    }
}
