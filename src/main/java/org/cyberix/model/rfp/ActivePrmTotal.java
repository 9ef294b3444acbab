/*
 * Persists, as a JPA entity, one row of active PRM totals tied to a required Rfp. It keeps an
 * automatically obtained total and date beside a manually entered pair, plus a temporal class
 * label and audit fields. The id stays null until the persistence provider assigns it from a
 * database sequence on insert, and isTransient relies on that.
 */
package org.cyberix.model.rfp;

import java.time.ZonedDateTime;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;

@Entity
@Table(name = "ao_active_prm_total")
public class ActivePrmTotal implements IEntity {

    /**
     * An allocationSize of 1 makes the provider take a new sequence value for each insert rather
     * than reserving a block of ids in memory.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_active_prm_total_seq_gen")
    @SequenceGenerator(name = "ao_active_prm_total_seq_gen", sequenceName = "ao_active_prm_total_seq", allocationSize = 1)
    @Column(name = "apt_id")
    private Long id;
    /**
     * Many rows may point to the same Rfp, and nullable false means the join column must be set
     * before persisting.
     */
    @ManyToOne
    @JoinColumn(name = "apt_rfp_id", nullable = false)
    private Rfp rfp;

    /**
     * The auto and manual fields are independent nullable columns, so either pair may be absent,
     * and nothing in this class chooses between them.
     */
    @Column(name = "apt_active_prm_total_auto")
    private Long activePrmTotalAuto;
    @Column(name = "apt_consommation_date_auto")
    private ZonedDateTime consommationDateAuto;
    @Column(name = "apt_active_prm_total_manual")
    private Long activePrmTotalManual;
    @Column(name = "apt_consommation_date_manual")
    private ZonedDateTime consommationDateManual;
    /**
     * Required, and limited to 50 characters at the column level.
     */
    @Column(name = "apt_temporal_class", length = 50, nullable = false)
    private String temporalClass;
    @Column(name = "apt_created_by", length = 100, nullable = false)
    private String createdBy;
    /**
     * Defaults to the moment the object is constructed, so a new entity meets the non-null column
     * without an explicit setter call; a loaded row replaces it with the stored value.
     */
    @Column(name = "apt_created_at", nullable = false)
    @Temporal(value = TemporalType.TIMESTAMP)
    private Date createdAt = new Date();
    /**
     * Both update columns are nullable and stay null until their setters are called.
     */
    @Column(name = "apt_updated_by", length = 100)
    private String updatedBy;
    @Column(name = "apt_updated_at")
    @Temporal(value = TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Rfp getRfp() {
        return rfp;
    }

    public void setRfp(Rfp rfp) {
        this.rfp = rfp;
    }

    public Long getActivePrmTotalAuto() {
        return activePrmTotalAuto;
    }

    public void setActivePrmTotalAuto(Long activePrmTotalAuto) {
        this.activePrmTotalAuto = activePrmTotalAuto;
    }

    public ZonedDateTime getConsommationDateAuto() {
        return consommationDateAuto;
    }

    public void setConsommationDateAuto(ZonedDateTime consommationDateAuto) {
        this.consommationDateAuto = consommationDateAuto;
    }

    public Long getActivePrmTotalManual() {
        return activePrmTotalManual;
    }

    public void setActivePrmTotalManual(Long activePrmTotalManual) {
        this.activePrmTotalManual = activePrmTotalManual;
    }

    public ZonedDateTime getConsommationDateManual() {
        return consommationDateManual;
    }

    public void setConsommationDateManual(ZonedDateTime consommationDateManual) {
        this.consommationDateManual = consommationDateManual;
    }

    public String getTemporalClass() {
        return temporalClass;
    }

    public void setTemporalClass(String temporalClass) {
        this.temporalClass = temporalClass;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * True while no id has been assigned, which for a generated id means the entity has not been
     * persisted yet, unless setId was called directly.
     */
    public boolean isTransient() {
        return this.id == null;
    }
}
