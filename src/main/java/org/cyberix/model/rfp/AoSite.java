/*
 * Maps one row of ao_site: a SIRET string and audit fields for creator, updater and their times,
 * with ids from ao_site_seq taken one value per insert.
 */
package org.cyberix.model.rfp;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

/**
 * JPA entity for table ao_site: a site of a call for tenders, found by its SIRET.
 */
@Entity
@Table(name = "ao_site")
public class AoSite implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_site_seq_gen")
    @SequenceGenerator(name = "ao_site_seq_gen", sequenceName = "ao_site_seq", allocationSize = 1)
    @Column(name = "ast_id")
    private Long id;
    /**
     * Stored as given; no format or uniqueness rule is declared on this column.
     */
    @Column(name = "ast_siret")
    private String siret;
    @Column(name = "ast_created_by")
    private String createdBy;
    /**
     * LocalDateTime maps to a timestamp without a Temporal annotation and carries no time zone.
     */
    @Column(name = "ast_created_at")
    private LocalDateTime createdAt;
    @Column(name = "ast_updated_by")
    private String updatedBy;
    /**
     * Set by callers; the entity does not stamp it on update.
     */
    @Column(name = "ast_updated_at")
    private LocalDateTime updatedAt;

    @Override
    public Long getId() {
        return id;
    }

    /**
     * Setting an id by hand makes isTransient false even if the row was never stored.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getSiret() {
        return siret;
    }

    public void setSiret(String siret) {
        this.siret = siret;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(LocalDateTime createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public LocalDateTime getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(LocalDateTime updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * True until persist assigns an id, so a new site can be told from a stored one.
     */
    public boolean isTransient() {
        return this.id == null;
    }
}
