/*
 * Persists one dated index reading for a Prm as a row of table ao_index_r64. Each row holds text
 * descriptors (context, type, physical and business values, unit, an optional calendar and
 * temporal class), the reading's date and numeric value, and audit columns. Rows are found through
 * the named query IndexR64.findByPrmReference, which filters on the linked Prm's reference. The
 * class has only plain accessors and no lifecycle callbacks, so callers fill every field
 * themselves.
 */
package org.cyberix.model.rfp;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

@Entity
@Table(name = "ao_index_r64")
@NamedQueries({
        // The path i.prm.reference goes through the many-to-one association, so the query joins to
        // Prm and matches its reference against :prmRef; with no ORDER BY, the rows for that Prm
        // come back in no set order.
        @NamedQuery(name = "IndexR64.findByPrmReference",
                query = "SELECT i FROM IndexR64 i WHERE i.prm.reference = :prmRef")
})
public class IndexR64 implements IEntity {

    // Ids come from database sequence ao_index_r64_seq; allocationSize 1 makes each insert fetch
    // the next sequence value instead of reserving a block, so the sequence's own increment must
    // be 1 to match.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_index_r64_seq_gen")
    @SequenceGenerator(name = "ao_index_r64_seq_gen", sequenceName = "ao_index_r64_seq", allocationSize = 1)
    @Column(name = "pid_id")
    private Long id;

    // Loaded lazily, so getPrm may return an uninitialised proxy whose fields can be read only
    // while the persistence context is open; the join column is required, so a Prm must be set
    // before persisting.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pid_prm_id", nullable = false)
    private Prm prm;

    @Column(name = "pid_context", nullable = false)
    private String context;

    @Column(name = "pid_type", nullable = false)
    private String type;

    @Column(name = "pid_physical_value", nullable = false)
    private String physicalValue;

    @Column(name = "pid_business_value", nullable = false)
    private String businessValue;

    @Column(name = "pid_unit", nullable = false)
    private String unit;

    // Unlike the descriptors above, calendar and temporal class may stay null.
    @Column(name = "pid_calendar")
    private String calendar;

    @Column(name = "pid_temporal_class")
    private String temporalClass;

    @Column(name = "pid_index_date", nullable = false)
    private Date indexDate;

    @Column(name = "pid_index_value", nullable = false)
    private Double indexValue;

    // The creation audit pair is required and nothing here fills it, so callers set createdBy (at
    // most 100 characters) and createdAt before persisting; the update pair may stay null until a
    // later change.
    @Column(name = "pid_created_by", nullable = false, length = 100)
    private String createdBy;

    @Column(name = "pid_created_at", nullable = false)
    private Date createdAt;

    @Column(name = "pid_updated_by", length = 100)
    private String updatedBy;

    @Column(name = "pid_updated_at")
    private Date updatedAt;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Prm getPrm() {
        return prm;
    }

    public void setPrm(Prm prm) {
        this.prm = prm;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhysicalValue() {
        return physicalValue;
    }

    public void setPhysicalValue(String physicalValue) {
        this.physicalValue = physicalValue;
    }

    public String getBusinessValue() {
        return businessValue;
    }

    public void setBusinessValue(String businessValue) {
        this.businessValue = businessValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public String getTemporalClass() {
        return temporalClass;
    }

    public void setTemporalClass(String temporalClass) {
        this.temporalClass = temporalClass;
    }

    public Date getIndexDate() {
        return indexDate;
    }

    public void setIndexDate(Date indexDate) {
        this.indexDate = indexDate;
    }

    public Double getIndexValue() {
        return indexValue;
    }

    public void setIndexValue(Double indexValue) {
        this.indexValue = indexValue;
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

    // Returns false for every instance, whether or not an id has been assigned yet.
    public boolean isTransient() {
        return false;
    }
}
