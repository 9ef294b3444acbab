/*
 * Maps one row of ao_rfp_paiement to a JPA entity that records, for one Rfp, a PaymentMethodEnum
 * value and a payment term id, along with creation and update audit fields. Callers fill it
 * through setters or the constructor and persist it with its Rfp set. They retrieve it per Rfp
 * through the RfpPaiement.findByRfp named query.
 */
package org.cyberix.model.rfp;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.Size;

import org.cyberix.model.IEntity;
import org.cyberix.model.payments.PaymentMethodEnum;

/**
 * The :rfp parameter of findByRfp is compared with the association itself, so it takes an Rfp
 * instance rather than an id.
 */
@Entity
@Table(name = "ao_rfp_paiement")
@NamedQueries(
        @NamedQuery(name = "RfpPaiement.findByRfp", query = "SELECT o FROM RfpPaiement o WHERE o.rfp = :rfp")
)
public class RfpPaiement implements IEntity {

    /**
     * With allocationSize = 1, the provider fetches one value from ao_rfp_paiement_seq per insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_paiement_seq_gen")
    @SequenceGenerator(name = "ao_rfp_paiement_seq_gen", sequenceName = "ao_rfp_paiement_seq", allocationSize = 1)
    @Column(name = "arp_id", nullable = false)
    private Long id;

    /**
     * This entity is the owning side of the link. arp_rfp_id is not nullable, so rfp must be set
     * before flush.
     */
    @OneToOne
    @JoinColumn(name = "arp_rfp_id", nullable = false)
    private Rfp rfp;

    /**
     * EnumType.STRING stores the constant's name. Reordering PaymentMethodEnum is therefore
     * harmless, but renaming a constant leaves existing rows unmappable. A null method is stored
     * as null.
     */
    @Column(name = "arp_mode_paiement")
    @Enumerated(EnumType.STRING)
    private PaymentMethodEnum modePaiement;

    /**
     * This is a bare numeric column, not a mapped association, so JPA neither joins nor checks it.
     * Any Long is stored as given, including one that matches no term.
     */
    @Column(name = "arp_payment_term_id")
    private Long paymentTermId;

    /**
     * createdAt and createdBy are not nullable and nothing here fills them, so the caller sets
     * both before persist.
     */
    @Column(name = "arp_created_at", nullable = false)
    private Date createdAt;

    @Column(name = "arp_created_by", nullable = false)
    @Size(max = 100)
    private String createdBy;

    @Column(name = "arp_updated_at")
    private Date updatedAt;

    @Column(name = "arp_updated_by")
    @Size(max = 100)
    private String updatedBy;

    @Override
    public Serializable getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isTransient() {
        return false;
    }

    public RfpPaiement() {
    }

    /**
     * Copies every argument into its field without checks, so a null rfp or null audit value only
     * fails at flush.
     */
    public RfpPaiement(Long id, Rfp rfp, PaymentMethodEnum modePaiement, Long paymentTermId, Date createdAt, String createdBy, Date updatedAt, String updatedBy) {
        this.id = id;
        this.rfp = rfp;
        this.modePaiement = modePaiement;
        this.paymentTermId = paymentTermId;
        this.createdAt = createdAt;
        this.createdBy = createdBy;
        this.updatedAt = updatedAt;
        this.updatedBy = updatedBy;
    }

    public Rfp getRfp() {
        return rfp;
    }

    public void setRfp(Rfp rfp) {
        this.rfp = rfp;
    }

    public PaymentMethodEnum getModePaiement() {
        return modePaiement;
    }

    public void setModePaiement(PaymentMethodEnum modePaiement) {
        this.modePaiement = modePaiement;
    }

    public Long getPaymentTermId() {
        return paymentTermId;
    }

    public void setPaymentTermId(Long paymentTermId) {
        this.paymentTermId = paymentTermId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }
}
