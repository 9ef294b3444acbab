/*
 * Maps one re_nbr_re_fa_pp row keyed by a profil, a power range string and a date, with an archive
 * flag and audit stamps. The id is drawn from re_nbr_re_fa_pp_seq on persist. Apart from
 * isTransient the class holds no logic, so archiving or filtering rows is done through the setter
 * and through queries.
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
 * JPA entity for table re_nbr_re_fa_pp: number of sites per profile and power range at a date.
 */
@Entity
@Table(name = "re_nbr_re_fa_pp")
public class ReNbrReFaPP implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "re_nbr_re_fa_pp_seq_gen")
    @SequenceGenerator(name = "re_nbr_re_fa_pp_seq_gen", sequenceName = "re_nbr_re_fa_pp_seq", allocationSize = 1)
    @Column(name = "rnp_id")
    private Long id;
    @Column(name = "rnp_profil")
    private String profil;
    /**
     * Text, not a numeric bound, so range comparisons on it follow string order.
     */
    @Column(name = "rnp_plage_puissance")
    private String plagePuissance;
    /**
     * Keeps the time of day, so rows for one day with different times are distinct.
     */
    @Column(name = "rnp_date")
    private LocalDateTime date;
    /**
     * Primitive boolean, so a new instance starts unarchived (false). The field cannot hold null,
     * so a NULL in the column has no value here.
     */
    @Column(name = "rnp_archived")
    private boolean archived;
    @Column(name = "rnp_created_by")
    private String createdBy;
    @Column(name = "rnp_created_at")
    private LocalDateTime createdAt;
    @Column(name = "rnp_updated_by")
    private String updatedBy;
    @Column(name = "rnp_updated_at")
    private LocalDateTime updatedAt;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProfil() {
        return profil;
    }

    public void setProfil(String profil) {
        this.profil = profil;
    }

    public String getPlagePuissance() {
        return plagePuissance;
    }

    public void setPlagePuissance(String plagePuissance) {
        this.plagePuissance = plagePuissance;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public void setDate(LocalDateTime date) {
        this.date = date;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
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

    public boolean isTransient() {
        return this.id == null;
    }
}
