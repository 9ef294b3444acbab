/*
 * Maps one ao_log row to a JPA bean with plain getters and setters, and declares a named query
 * that lists the runs of one treatment type newest first. The id is drawn from the ao_log_seq
 * sequence when the entity is persisted, and isTransient is true until then. Run bounds are
 * LocalDateTime while the audit stamps are java.util.Date, so comparing the two needs a
 * conversion.
 */
package org.cyberix.model.rfp;

import java.time.LocalDateTime;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;

/**
 * JPA entity for table ao_log: one run of a treatment type, from its start to its end.
 */
@Entity
@Table(name = "ao_log")
@NamedQueries({
        // Returns all matching runs, not just one, so a caller wanting the latest takes the first
        // result or limits the query to one row. Bind the parameter as a Long, the type of the
        // field it is compared with.
        @NamedQuery(name = "Log.findLastByTreatmentTypeId", query = "SELECT l FROM Log l WHERE l.treatmentType = :treatmentTypeId ORDER BY l.startDate DESC")
})
public class Log implements IEntity {

    // With allocationSize 1 the provider asks the sequence for one value per new row rather than
    // reserving a block.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_log_seq_gen")
    @SequenceGenerator(name = "ao_log_seq_gen", sequenceName = "ao_log_seq", allocationSize = 1)
    @Column(name = "alg_id")
    private Long id;
    @Column(name = "alg_start_date")
    private LocalDateTime startDate;
    @Column(name = "alg_end_date")
    private LocalDateTime endDate;
    @Column(name = "alg_treatment_type")
    private Long treatmentType;
    @Column(name = "alg_created_by")
    private String createdBy;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "alg_created_at")
    private Date createdAt;
    @Column(name = "alg_updated_by")
    private String updatedBy;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "alg_updated_at")
    private Date updatedAt;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public LocalDateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDateTime startDate) {
        this.startDate = startDate;
    }

    public LocalDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDateTime endDate) {
        this.endDate = endDate;
    }

    public Long getTreatmentType() {
        return treatmentType;
    }

    public void setTreatmentType(Long treatmentType) {
        this.treatmentType = treatmentType;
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

    // Also false after setId with a non-null value, so a hand-set id makes an unsaved row look
    // persisted.
    public boolean isTransient() {
        return this.id == null;
    }
}
