// Stand-in for the billing platform's EDR entity (event data record to rate): only the members this project uses.
package org.cyberix.model.rating;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.*;

import org.cyberix.model.BaseEntity;
import org.cyberix.model.billing.Subscription;

@Entity
@Table(name = "edr")
public class EDR extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "subscription_id")
    private Subscription subscription;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "event_date")
    private Date eventDate;

    @Column(name = "origin_batch")
    private String originBatch;

    @Column(name = "origin_record")
    private String originRecord;

    @Column(name = "quantity")
    private BigDecimal quantity;

    @Column(name = "parameter_1")
    private String parameter1;

    @Column(name = "parameter_2")
    private String parameter2;

    @Column(name = "parameter_3")
    private String parameter3;

    @Column(name = "parameter_4")
    private String parameter4;

    @Column(name = "parameter_5")
    private String parameter5;

    @Column(name = "parameter_6")
    private String parameter6;

    @Column(name = "parameter_7")
    private String parameter7;

    @Column(name = "parameter_8")
    private String parameter8;

    @Column(name = "parameter_9")
    private String parameter9;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "date_param_1")
    private Date dateParam1;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "date_param_2")
    private Date dateParam2;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "date_param_3")
    private Date dateParam3;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "date_param_4")
    private Date dateParam4;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "date_param_5")
    private Date dateParam5;

    @Column(name = "decimal_param_1")
    private BigDecimal decimalParam1;

    @Column(name = "decimal_param_2")
    private BigDecimal decimalParam2;

    @Column(name = "decimal_param_3")
    private BigDecimal decimalParam3;

    @Column(name = "decimal_param_4")
    private BigDecimal decimalParam4;

    @Column(name = "decimal_param_5")
    private BigDecimal decimalParam5;

    @Column(name = "access_code")
    private String accessCode;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "header_edr_id")
    private EDR headerEDR;

    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private EDRStatusEnum status;

    @Column(name = "reject_reason", columnDefinition = "text")
    private String rejectReason;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created")
    private Date created;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "last_updated")
    private Date lastUpdate;

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public String getOriginBatch() {
        return originBatch;
    }

    public void setOriginBatch(String originBatch) {
        this.originBatch = originBatch;
    }

    public String getOriginRecord() {
        return originRecord;
    }

    public void setOriginRecord(String originRecord) {
        this.originRecord = originRecord;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getParameter1() {
        return parameter1;
    }

    public void setParameter1(String parameter1) {
        this.parameter1 = parameter1;
    }

    public String getParameter2() {
        return parameter2;
    }

    public void setParameter2(String parameter2) {
        this.parameter2 = parameter2;
    }

    public String getParameter3() {
        return parameter3;
    }

    public void setParameter3(String parameter3) {
        this.parameter3 = parameter3;
    }

    public String getParameter4() {
        return parameter4;
    }

    public void setParameter4(String parameter4) {
        this.parameter4 = parameter4;
    }

    public String getParameter5() {
        return parameter5;
    }

    public void setParameter5(String parameter5) {
        this.parameter5 = parameter5;
    }

    public String getParameter6() {
        return parameter6;
    }

    public void setParameter6(String parameter6) {
        this.parameter6 = parameter6;
    }

    public String getParameter7() {
        return parameter7;
    }

    public void setParameter7(String parameter7) {
        this.parameter7 = parameter7;
    }

    public String getParameter8() {
        return parameter8;
    }

    public void setParameter8(String parameter8) {
        this.parameter8 = parameter8;
    }

    public String getParameter9() {
        return parameter9;
    }

    public void setParameter9(String parameter9) {
        this.parameter9 = parameter9;
    }

    public Date getDateParam1() {
        return dateParam1;
    }

    public void setDateParam1(Date dateParam1) {
        this.dateParam1 = dateParam1;
    }

    public Date getDateParam2() {
        return dateParam2;
    }

    public void setDateParam2(Date dateParam2) {
        this.dateParam2 = dateParam2;
    }

    public Date getDateParam3() {
        return dateParam3;
    }

    public void setDateParam3(Date dateParam3) {
        this.dateParam3 = dateParam3;
    }

    public Date getDateParam4() {
        return dateParam4;
    }

    public void setDateParam4(Date dateParam4) {
        this.dateParam4 = dateParam4;
    }

    public Date getDateParam5() {
        return dateParam5;
    }

    public void setDateParam5(Date dateParam5) {
        this.dateParam5 = dateParam5;
    }

    public BigDecimal getDecimalParam1() {
        return decimalParam1;
    }

    public void setDecimalParam1(BigDecimal decimalParam1) {
        this.decimalParam1 = decimalParam1;
    }

    public BigDecimal getDecimalParam2() {
        return decimalParam2;
    }

    public void setDecimalParam2(BigDecimal decimalParam2) {
        this.decimalParam2 = decimalParam2;
    }

    public BigDecimal getDecimalParam3() {
        return decimalParam3;
    }

    public void setDecimalParam3(BigDecimal decimalParam3) {
        this.decimalParam3 = decimalParam3;
    }

    public BigDecimal getDecimalParam4() {
        return decimalParam4;
    }

    public void setDecimalParam4(BigDecimal decimalParam4) {
        this.decimalParam4 = decimalParam4;
    }

    public BigDecimal getDecimalParam5() {
        return decimalParam5;
    }

    public void setDecimalParam5(BigDecimal decimalParam5) {
        this.decimalParam5 = decimalParam5;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public EDR getHeaderEDR() {
        return headerEDR;
    }

    public void setHeaderEDR(EDR headerEDR) {
        this.headerEDR = headerEDR;
    }

    public EDRStatusEnum getStatus() {
        return status;
    }

    public void setStatus(EDRStatusEnum status) {
        this.status = status;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /** The platform's EDR has setUpdated for lastUpdate. */
    public void setUpdated(Date updated) {
        this.lastUpdate = updated;
    }


    /** The platform's EDR keeps the rating rejection reason in rejectReason. */
    public void setRatingRejectionReason(String ratingRejectionReason) {
        this.rejectReason = ratingRejectionReason;
    }
}
