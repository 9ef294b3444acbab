/*
 * JPA entity mapped to table ao_societe. It holds identification strings, a capital amount with
 * its currency, RCS text, audit fields and a plain numeric soc_sit_id column. The getters and
 * setters only copy values. The provider fills the id from a sequence when the row is first
 * persisted.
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
     * Ids come from database sequence ao_societe_seq with allocationSize 1, so each insert takes
     * one value from the sequence. The allocation size has to agree with the sequence's increment,
     * or generated ids can clash or skip.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_societe_seq_gen")
    @SequenceGenerator(name = "ao_societe_seq_gen", sequenceName = "ao_societe_seq", allocationSize = 1)
    @Column(name = "soc_id", nullable = false)
    private Long id;

    /**
     * Column lengths bound what the database accepts. For example, a siren longer than 9
     * characters or a TVA number longer than 13 is rejected by the column definition when the row
     * is flushed, not by this class.
     */
    @Column(name = "soc_siren", length = 9)
    private String siren;

    @Column(name = "soc_numero_tva", length = 13)
    private String numeroTva;

    @Column(name = "soc_capital_social", length = 100)
    private String capitalSocial;

    /**
     * Both creation audit columns are not-null and nothing here fills them. Callers must set
     * createdAt and createdBy before persisting, or the insert fails.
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

    @Column(name = "soc_rcs", length = 100)
	private String socRCS;

    @Column(name = "soc_nic_unite_legale", length = 5)
    private String uniteLegale;

    /**
     * Stored as a raw id rather than a mapped relation, so JPA performs no join, cascade or
     * reference check for it.
     */
    @Column(name = "soc_sit_id")
    private Long socSitId;

    /**
     * True until the entity has an id, that is, before it is persisted or given one through setId.
     */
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

	public String getSocRCS() {
		return socRCS;
	}
	
	public void setSocRCS(String socRCS) {
		this.socRCS = socRCS;
	}

}
