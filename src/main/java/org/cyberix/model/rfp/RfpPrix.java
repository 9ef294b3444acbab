/*
 * Maps one row of ao_rfp_prix to a JPA entity that links an Rfp to a prixType string, with
 * creation and update audit fields. The provider uses the no-argument constructor. Callers may use
 * the full constructor, which copies each argument unchecked. findByRfp loads the rows for a given
 * Rfp.
 */
package org.cyberix.model.rfp;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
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

@Entity
@Table(name = "ao_rfp_prix")
@NamedQueries({
        // Matches on the Rfp entity's key, so :rfp must carry an id; results come back as a list.
        @NamedQuery(name = "RfpPrix.findByRfp", query = "SELECT o FROM RfpPrix o WHERE o.rfp = :rfp")
})
public class RfpPrix implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_prix_seq_gen")
    @SequenceGenerator(name = "ao_rfp_prix_seq_gen", sequenceName = "ao_rfp_prix_seq", allocationSize = 1)
    @Column(name = "arp_id", nullable = false)
    private Long id;

    // Required link: a row without an Rfp fails at insert on the not-null arp_rfp_id column.
    @OneToOne
    @JoinColumn(name = "arp_rfp_id", nullable = false)
    private Rfp rfp;

    // A free string with no length or value rule in this class; null is allowed.
    @Column(name = "arp_prix_type")
    private String prixType;

    // createdAt and createdBy must be set before persisting, since both columns are not nullable;
    // the update pair stays optional.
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

    // Returns the Long id typed as Serializable, as IEntity requires.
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

    public RfpPrix() {
    }
    
    public RfpPrix(Long id, Rfp rfp, String prixType, Date createdAt, String createdBy, Date updatedAt, String updatedBy) {
        this.id = id;
        this.rfp = rfp;
        this.prixType = prixType;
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

    public String getPrixType() {
        return prixType;
    }

    public void setPrixType(String prixType) {
        this.prixType = prixType;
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
