/*
 * Maps one re_fuj_re_sp_fa_cf_pp row: a profil, a calendar string, a ps string and a date, with
 * audit stamps as LocalDateTime. The id comes from this table's own sequence on persist. Its
 * column names, the id column included, share the rfj_ prefix with ReFujReSpFa, but the table and
 * sequence differ. The two entities never share rows, yet their ids may coincide numerically.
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
 * JPA entity for table re_fuj_re_sp_fa_cf_pp: a row per profile, supplier calendar, subscribed power and date.
 */
@Entity
@Table(name = "re_fuj_re_sp_fa_cf_pp")
public class ReFujReSpFaCfPp implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "re_fuj_re_sp_fa_cf_pp_seq_gen")
    @SequenceGenerator(name = "re_fuj_re_sp_fa_cf_pp_seq_gen", sequenceName = "re_fuj_re_sp_fa_cf_pp_seq", allocationSize = 1)
    @Column(name = "rfj_id")
    private Long id;
    @Column(name = "rfj_profil")
    private String profil;
    /**
     * Free string, and no key over profil, calFour, ps and date is declared, so duplicates of one
     * combination are possible.
     */
    @Column(name = "rfj_cal_four")
    private String calFour;
    /**
     * Stored as a String, not a number, so sorting or range checks on it follow text order: "12"
     * sorts before "9".
     */
    @Column(name = "rfj_ps")
    private String ps;
    /**
     * Holds a date plus a time of day, so a lookup for a single day must cover the whole day or
     * match the stored time exactly.
     */
    @Column(name = "rfj_date")
    private LocalDateTime date;
    @Column(name = "rfj_created_by")
    private String createdBy;
    @Column(name = "rfj_created_at")
    private LocalDateTime createdAt;
    @Column(name = "rfj_updated_by")
    private String updatedBy;
    @Column(name = "rfj_updated_at")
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

    public String getCalFour() {
        return calFour;
    }

    public void setCalFour(String calFour) {
        this.calFour = calFour;
    }

    public String getPs() {
        return ps;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public void setDate(LocalDateTime date) {
        this.date = date;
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
