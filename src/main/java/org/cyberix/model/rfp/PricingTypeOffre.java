/*
 * Maps one row of the ao_pricing_type_offre table: an offer-type label, plus who created and last
 * changed it and when. Rows are found by exact label through the findByType named query. JPA fills
 * and saves the fields through the accessors.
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
@Table(name = "ao_pricing_type_offre")
@NamedQueries({
    // Binds the label to the :type parameter and matches it exactly. No unique constraint is
    // declared on the column, so the query can return several rows or none, and a single-result
    // call would throw on either case.
    @NamedQuery(
        name = "PricingTypeOffre.findByType",
        query = "SELECT o FROM PricingTypeOffre o WHERE o.typeOffre = :type"
    )
})
public class PricingTypeOffre implements IEntity {

    // With allocationSize 1, every insert fetches one value from ao_pricing_type_offre_seq, so no
    // block of ids is reserved in memory.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_pricing_type_offre_seq_gen")
    @SequenceGenerator(name = "ao_pricing_type_offre_seq_gen", sequenceName = "ao_pricing_type_offre_seq", allocationSize = 1)
    @Column(name = "apt_id", nullable = false)
    private Long id;

    // Only Bean Validation checks the 100-character cap; the column mapping itself sets no length.
    @Column(name = "apt_type_offre", nullable = false)
    @Size(max = 100)
    private String typeOffre;

    @Column(name = "apt_created_at", nullable = false)
    private Date createdAt;

    @Column(name = "apt_created_by", nullable = false)
    @Size(max = 100)
    private String createdBy;

    @Column(name = "apt_updated_at")
    private Date updatedAt;

    @Column(name = "apt_updated_by")
    @Size(max = 100)
    private String updatedBy;

    // Declared as Serializable although the field is a Long, so a caller that needs the number
    // must cast it.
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

    // JPA builds the entity through this no-argument constructor when it reads rows.
    public PricingTypeOffre() {}

    public PricingTypeOffre(Long id, String typeOffre, Date createdAt, String createdBy, Date updatedAt, String updatedBy) {
        this.id = id;
        this.typeOffre = typeOffre;
        this.createdAt = createdAt;
        this.createdBy = createdBy;
        this.updatedAt = updatedAt;
        this.updatedBy = updatedBy;
    }

    public String getTypeOffre() {
        return typeOffre;
    }

    public void setTypeOffre(String typeOffre) {
        this.typeOffre = typeOffre;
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
