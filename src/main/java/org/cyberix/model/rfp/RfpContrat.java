/*
 * Maps one row of ao_rfp_contrat, tying a single Rfp to a contract start date and end date, with
 * audit fields. This side owns the link through the arc_rfp_id column, and findByRfp retrieves the
 * row for a given Rfp.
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
@Table(name = "ao_rfp_contrat")
@NamedQueries({
    // The :rfp parameter takes an Rfp entity, and the query compares it through the owned link.
    // Callers pass the entity itself, not its reference or id.
    @NamedQuery(
        name = "RfpContrat.findByRfp",
        query = "SELECT o FROM RfpContrat o WHERE o.rfp = :rfp"
    )
})
public class RfpContrat implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_contrat_seq_gen")
    @SequenceGenerator(name = "ao_rfp_contrat_seq_gen", sequenceName = "ao_rfp_contrat_seq", allocationSize = 1)
    @Column(name = "arc_id", nullable = false)
    private Long id;

    // Owning side of the link: the foreign key lives in this table and must be non-null, so an
    // RfpContrat cannot be saved without its Rfp. With no fetch type given, JPA loads the Rfp
    // eagerly. Rfp holds no field pointing back.
    @OneToOne
    @JoinColumn(name = "arc_rfp_id", nullable = false)
    private Rfp rfp;

    // Both contract dates are required columns and are stored exactly as given.
    @Column(name = "arc_contrat_date_debut", nullable = false)
    private Date contratDateDebut;

    @Column(name = "arc_contrat_date_fin", nullable = false)
    private Date contratDateFin;

    @Column(name = "arc_created_at", nullable = false)
    private Date createdAt;

    @Column(name = "arc_created_by", nullable = false)
    @Size(max = 100)
    private String createdBy;

    @Column(name = "arc_updated_at")
    private Date updatedAt;

    @Column(name = "arc_updated_by")
    @Size(max = 100)
    private String updatedBy;

    // Declared as Serializable although the field is a Long, so callers that need the number must
    // cast it.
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

    // JPA needs this no-argument constructor to build instances from rows.
    public RfpContrat() {}

    // Copies all eight values into their fields without checks, so a null required value surfaces
    // only at validation or flush.
    public RfpContrat(Long id, Rfp rfp, Date contratDateDebut, Date contratDateFin, Date createdAt, String createdBy, Date updatedAt, String updatedBy) {
        this.id = id;
        this.rfp = rfp;
        this.contratDateDebut = contratDateDebut;
        this.contratDateFin = contratDateFin;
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

    public Date getContratDateDebut() {
        return contratDateDebut;
    }

    public void setContratDateDebut(Date contratDateDebut) {
        this.contratDateDebut = contratDateDebut;
    }

    public Date getContratDateFin() {
        return contratDateFin;
    }

    public void setContratDateFin(Date contratDateFin) {
        this.contratDateFin = contratDateFin;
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
