/*
 * Maps one row of the ao_societe table to a JPA entity. Its fields are columns prefixed soc_, read
 * and written through plain getters and setters. The key comes from a database sequence, so
 * isTransient reports whether a key has been assigned yet. No method here fills the audit fields,
 * so the caller sets them before saving.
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

@Entity
@Table(name = "ao_societe")
public class AoSociete implements IEntity {

    /**
     * With allocationSize 1, each insert draws exactly one value from ao_societe_seq and no block
     * of ids is held in memory. The id stays null until the provider assigns it at persist or
     * flush.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_societe_seq_gen")
    @SequenceGenerator(name = "ao_societe_seq_gen", sequenceName = "ao_societe_seq", allocationSize = 1)
    @Column(name = "soc_id", nullable = false)
    private Long id;

    /**
     * The column lengths here are mapping metadata only. The setters accept strings of any length,
     * so oversized values are not caught in this class.
     */
    @Column(name = "soc_siren", length = 9)
		private String siren;

    @Column(name = "soc_numero_tva", length = 13)
    private String numeroTva;

    @Column(name = "soc_capital_social", length = 100)
    private String capitalSocial;

    /**
     * The creation columns are declared non-null, but nothing in this class sets a default.
     * createdAt and createdBy must both be set before the first persist.
     */
    @Column(name = "soc_created_at", nullable = false)
    private LocalDateTime createdAt;

    @Column(name = "soc_created_by", length = 100, nullable = false)
    private String createdBy;

    @Column(name = "soc_updated_at")
    private LocalDateTime updatedAt;

    @Column(name = "soc_updated_by", length = 100)
    private String updatedBy;

    @Column(name = "soc_devise_capital", length = 10)
    private String deviseCapital;

    /**
     * The field name differs from its column soc_nic_unite_legale. JPQL must use uniteLegale,
     * while native SQL must use the column name.
     */
    @Column(name = "soc_nic_unite_legale", length = 5)
    private String uniteLegale;

    /**
     * Only a raw key is held here, not a mapped association. JPQL cannot navigate from this entity
     * to the related row, and nothing is loaded with it.
     */
    @Column(name = "soc_sit_id")
    private Long socSitId;

    /**
     * Returns true while no id has been assigned. An instance whose id was set by hand through
     * setId counts as non-transient even if it was never saved.
     */
    public boolean isTransient() {
        return this.id == null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSiren() {
        return siren;
    }

    public void setSiren(String siren) {
        this.siren = siren;
    }

    public String getNumeroTva() {
        return numeroTva;
    }

    public void setNumeroTva(String numeroTva) {
        this.numeroTva = numeroTva;
    }

    public String getCapitalSocial() {
        return capitalSocial;
    }

    public void setCapitalSocial(String capitalSocial) {
        this.capitalSocial = capitalSocial;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(LocalDateTime createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public LocalDateTime getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(LocalDateTime updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getDeviseCapital() {
        return deviseCapital;
    }

    public void setDeviseCapital(String deviseCapital) {
        this.deviseCapital = deviseCapital;
    }

    public String getUniteLegale() {
        return uniteLegale;
    }

    public void setUniteLegale(String uniteLegale) {
        this.uniteLegale = uniteLegale;
    }

    public Long getSocSitId() {
        return socSitId;
    }

    public void setSocSitId(Long socSitId) {
        this.socSitId = socSitId;
    }

}
