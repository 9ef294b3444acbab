
/*
 * Maps one simulated EDR to rating_simulated_edr, with ids drawn from rating_simulated_edr_seq
 * through the generator named ID_GENERATOR. Alongside event date, quantity, access code and six
 * free-form parameters it records the subscription as a bare id, a status taken from
 * EDRStatusEnum, a reject reason, the origin batch and record, and creation and update timestamps.
 * No method does more than get or set a field.
 */
package org.cyberix.model;

import java.math.BigDecimal;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import org.cyberix.model.rating.EDRStatusEnum;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * EDR simulé : événement à valoriser par la facturation simulée.
 */
@Entity
@Table(name = "rating_simulated_edr")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "rating_simulated_edr_seq") })
public class SimulatedEdr extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "event_date")
    private Date eventDate;

    // Same scale as the CDR quantity, 12 decimals and 11 integer digits, so 0.25 is held as
    // 0.250000000000.
    @Column(name = "quantity", precision = 23, scale = 12)
    private BigDecimal quantity;

    @Column(name = "access_code")
    private String accessCode;

    // Six parameter columns here against nine on SimulatedCdr, so values past parameter6 have no
    // column on this entity.
    @Column(name = "parameter1")
    private String parameter1;

    @Column(name = "parameter2")
    private String parameter2;

    @Column(name = "parameter3")
    private String parameter3;

    @Column(name = "parameter4")
    private String parameter4;

    @Column(name = "parameter5")
    private String parameter5;

    @Column(name = "parameter6")
    private String parameter6;

    // A bare id rather than a relation: nothing loads the subscription or checks that it exists,
    // and null is allowed.
    @Column(name = "subscription_id")
    private Long subscriptionId;

    // Stored as the constant's name, so renaming an EDRStatusEnum constant makes existing rows
    // fail to load.
    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private EDRStatusEnum status;

    // TEXT column, so the reason has no length limit.
    @Column(name = "reject_reason", columnDefinition = "TEXT")
    private String rejectReason;

    // Untyped strings with the default column length; nothing here ties them to a SimulatedCdr
    // row.
    @Column(name = "origin_batch")
    private String originBatch;

    @Column(name = "origin_record")
    private String originRecord;

    // Not set by any callback; callers must fill created and updated themselves.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created")
    private Date created;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "updated")
    private Date updated;


    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    // Compare with compareTo rather than equals, since a stored scale of 12 makes 0.25 and
    // 0.250000000000 differ by equals.
    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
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

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    // Null until set; the mapping gives the column no default or not-null constraint.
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

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

}
