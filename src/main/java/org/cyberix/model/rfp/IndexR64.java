/*
 * JPA entity for ao_index_r64: one index series of a Prm, described by context, type, calendar and
 * temporal class. Each series points to up to two Curve rows, an index curve and an indicator
 * curve. The named query IndexR64.findByPrmReference loads every series of a Prm, looked up by its
 * reference, and fetches both curves and their binaryCurve associations in the same query.
 */
package org.cyberix.model.rfp;

import java.util.Date;

import javax.persistence.CascadeType;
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
    // LEFT JOIN FETCH keeps series whose curves are null and loads curves and binary curves at
    // once. The joins can repeat a row, and DISTINCT removes the repeats. The Prm is joined only
    // for filtering, not fetched, so getPrm on a result stays lazy.
    @NamedQuery(name = "IndexR64.findByPrmReference", query = "SELECT DISTINCT i FROM IndexR64 i " +
    "JOIN i.prm p " +
    "LEFT JOIN FETCH i.indexCurve ic " +
    "LEFT JOIN FETCH ic.binaryCurve " +
    "LEFT JOIN FETCH i.indicatorCurve inc " +
    "LEFT JOIN FETCH inc.binaryCurve " +
    "WHERE p.reference = :prmRef")
})
public class IndexR64 implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_index_r64_seq_gen")
    @SequenceGenerator(name = "ao_index_r64_seq_gen", sequenceName = "ao_index_r64_seq", allocationSize = 1)
    @Column(name = "pid_id")
    private Long id;

    // Lazy, unlike the curves below, so the Prm is loaded only on first access while the
    // persistence context is open.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pid_prm_id", nullable = false)
    private Prm prm;

    // context and type are required strings, while calendar and temporalClass may be null.
    @Column(name = "pid_context", nullable = false)
    private String context;

    @Column(name = "pid_type", nullable = false)
    private String type;

    @Column(name = "pid_calendar")
    private String calendar;

    @Column(name = "pid_temporal_class")
    private String temporalClass;

    // Both curves load eagerly and cascade every operation, so persisting, merging or removing
    // this entity does the same to the referenced Curve rows. Both join columns are nullable.
    @ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinColumn(name = "pid_index_curve_id")
    private Curve indexCurve;

    @ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinColumn(name = "pid_indicator_curve_id")
    private Curve indicatorCurve;

    @Column(name = "pid_created_by", nullable = false, length = 100)
    private String createdBy;

    // Unlike the other entities here, createdAt has no default. The column is NOT NULL, so callers
    // must set it along with createdBy.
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

    public Curve getIndexCurve() {
        return indexCurve;
    }

    public void setIndexCurve(Curve indexCurve) {
        this.indexCurve = indexCurve;
    }

    public Curve getIndicatorCurve() {
        return indicatorCurve;
    }

    public void setIndicatorCurve(Curve indicatorCurve) {
        this.indicatorCurve = indicatorCurve;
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

    public boolean isTransient() {
        return false;
    }
}
