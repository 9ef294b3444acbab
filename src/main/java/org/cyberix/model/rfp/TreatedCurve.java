/*
 * Maps ao_treated_curve rows to a JPA entity that ties a Curve to a Prm, with timestamped audit
 * fields. Several rows may point at the same Prm, and findTreatedCurveByPrm returns all of them.
 * Entity operations on a row cascade to its Curve.
 */
package org.cyberix.model.rfp;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;

@Entity
@Table(name = "ao_treated_curve")
@NamedQueries({
        @NamedQuery(name = "findTreatedCurveByPrm", query = "select tc from TreatedCurve tc where tc.prm = :prm")
})
public class TreatedCurve implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_treated_curve_seq_gen")
    @SequenceGenerator(name = "ao_treated_curve_seq_gen", sequenceName = "ao_treated_curve_seq", allocationSize = 1)
    @Column(name = "atc_id")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "atc_prm_id", nullable = false)
    private Prm prm;

    // CascadeType.ALL carries persist, merge, remove, refresh and detach from this row to its
    // Curve. Persisting a TreatedCurve with a new Curve also inserts the Curve, and removing the
    // row removes the Curve too; the join column may be null.
    @ManyToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "atc_crv_id")
    private Curve curve;

    // TIMESTAMP keeps both the date and the time of day.
    @Column(name = "atc_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    // length = 100 only sizes the column; there is no @Size check here, so a longer value is
    // caught only by the database.
    @Column(name = "atc_created_by", length = 100, nullable = false)
    private String createdBy;

    @Column(name = "atc_updated_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Column(name = "atc_updated_by", length = 100)
    private String updatedBy;

    // Returns true until the provider assigns an id on persist, which tells new objects apart from
    // stored ones.
    public boolean isTransient() {
        return id == null;
    }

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

    public Curve getCurve() {
        return curve;
    }

    public void setCurve(Curve curve) {
        this.curve = curve;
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

    public TreatedCurve() {
    }

    // Sets only prm; createdAt and createdBy must still be set before persisting, because their
    // columns are not nullable.
    public TreatedCurve(Prm prm) {
        this.prm = prm;
    }
}
