/*
 * Maps one row of ao_pricing_validite_offre: an offer-validity label with creation and update
 * audit fields. The findByValidite named query selects rows by exact label. The all-field
 * constructor lets callers build a complete instance in one call before persisting it.
 */
package org.cyberix.model.rfp;

import java.io.Serializable;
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
import javax.validation.constraints.Size;

import org.cyberix.model.IEntity;

@Entity
@Table(name = "ao_pricing_validite_offre")
@NamedQueries({
    // Matches validiteOffre exactly against the :validiteOffre parameter. Nothing here makes the
    // label unique, so a caller asking for a single result gets an exception on zero or several
    // matches.
    @NamedQuery(
        name = "PricingValiditeOffre.findByValidite",
        query = "SELECT o FROM PricingValiditeOffre o WHERE o.validiteOffre = :validiteOffre"
    )
})
public class PricingValiditeOffre implements IEntity {

    // allocationSize 1 means each persisted row draws exactly one value from
    // ao_pricing_validite_offre_seq, which keeps ids in step with the database sequence.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_pricing_validite_offre_seq_gen")
    @SequenceGenerator(name = "ao_pricing_validite_offre_seq_gen", sequenceName = "ao_pricing_validite_offre_seq", allocationSize = 1)
    @Column(name = "apv_id", nullable = false)
    private Long id;

    @Column(name = "apv_validite_offre", nullable = false)
    @Size(max = 100)
    private String validiteOffre;

    // The schema requires the creation pair, so it must be filled before the first flush; the
    // update pair may stay null until a later change.
    @Column(name = "apv_created_at", nullable = false)
    private Date createdAt;

    @Column(name = "apv_created_by", nullable = false)
    @Size(max = 100)
    private String createdBy;

    @Column(name = "apv_updated_at")
    private Date updatedAt;

    @Column(name = "apv_updated_by")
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

    // JPA needs this constructor: it creates the instance empty, then sets the fields from the
    // row.
    public PricingValiditeOffre() {}

    // Copies each argument into its field as given, with no checks, so a missing required value
    // shows up only at validation or flush.
    public PricingValiditeOffre(Long id, String validiteOffre, Date createdAt, String createdBy, Date updatedAt, String updatedBy) {
        this.id = id;
        this.validiteOffre = validiteOffre;
        this.createdAt = createdAt;
        this.createdBy = createdBy;
        this.updatedAt = updatedAt;
        this.updatedBy = updatedBy;
    }

    public String getValiditeOffre() {
        return validiteOffre;
    }

    public void setValiditeOffre(String validiteOffre) {
        this.validiteOffre = validiteOffre;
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
