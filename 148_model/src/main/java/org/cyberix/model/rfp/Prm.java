/*
 * JPA entity for the ao_prm table. The required reference, at most 25 characters, is what the
 * named query findByReference matches on. An archived flag and optional SIRET and SIREN numbers
 * sit alongside it. It eagerly loads its distribution company and exposes lazy, read-side lists of
 * load curves and contractual data, which are owned by those entities' prm field.
 * InadmissibilityReason rows also point here.
 */
package org.cyberix.model.rfp;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

/**
 * findByReference returns every Prm whose reference equals :reference. The column mapping declares
 * no uniqueness, so the caller chooses between a single result and a list.
 */
@Entity
@Table(name = "ao_prm")
@NamedQuery(name = "Prm.findByReference",
        query = "SELECT p FROM Prm p WHERE p.reference = :reference")
public class Prm implements IEntity {

    /**
     * Ids are drawn one at a time from ao_prm_seq, because allocationSize is 1. The field is null
     * until persisted, which isTransient reports.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_prm_seq_gen")
    @SequenceGenerator(name = "ao_prm_seq_gen", sequenceName = "ao_prm_seq", allocationSize = 1)
    @Column(name = "prm_id")
    private Long id;

    /**
     * Required and capped at 25 characters by the column length.
     */
    @Column(name = "prm_reference", nullable = false, length = 25)
    private String reference;

    /**
     * Column length caps the SIRET at 14 characters and, below, the SIREN at 9; longer values fail
     * at write time.
     */
    @Column(name = "prm_siret_number", length = 14)
    private String siretNumber;

    @Column(name = "prm_siren_number", length = 9)
    private String sirenNumber;

    /**
     * A primitive boolean, so a new instance starts unarchived (false) and the column can never
     * receive null.
     */
    @Column(name = "prm_archived", nullable = false)
    private boolean archived;

    /**
     * Loaded in the same fetch as the Prm because it is eager. The join column is not marked
     * nullable=false, so a Prm may have no company.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "prm_elec_distribution_company")
    private ElecDistributionCompany elecDistributionCompany;
    
    /**
     * Inverse side mapped by LoadCurve.prm: adding to or removing from this list alone changes
     * nothing in the database. As a lazy collection, reading it outside an open persistence
     * context can fail.
     */
    @OneToMany(mappedBy = "prm", fetch = FetchType.LAZY)
    private List<LoadCurve> loadCurves;
    
    /**
     * Inverse side mapped by IxnebexContractualData.prm, with the same rule: only that entity's
     * prm field decides the link.
     */
    @OneToMany(mappedBy = "prm", fetch = FetchType.LAZY)
    private List<IxnebexContractualData> ixnebexContractualData;

    /**
     * No length is given, so the provider's default column length applies.
     */
    @Column(name = "prm_sub_profile")
    private String subProfile; 
  
    /**
     * Required, with no default value, unlike InadmissibilityReason.createdAt, so callers must set
     * it before persisting.
     */
    @Column(name = "prm_created_at", nullable = false)
    private Date createdAt;

    /**
     * Required, at most 100 characters.
     */
    @Column(name = "prm_created_by", nullable = false, length = 100)
    private String createdBy;

    @Column(name = "prm_updated_at")
    private Date updatedAt;

    @Column(name = "prm_updated_by", length = 100)
    private String updatedBy;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    
    /**
     * True while id is null, meaning the Prm has not been persisted yet.
     */
    public boolean isTransient() {
        return id == null;
    }

	public List<IxnebexContractualData> getIxnebexContractualData() {
		return ixnebexContractualData;
	}

	public void setIxnebexContractualData(List<IxnebexContractualData> ixnebexContractualData) {
		this.ixnebexContractualData = ixnebexContractualData;
	}
	public String getSubProfile() {
		return subProfile;
	}

	public void setSubProfile(String subProfile) {
		this.subProfile = subProfile;
	}

	public String getReference() {
		return reference;
	}

	public List<LoadCurve> getLoadCurves() {
		return loadCurves;
	}

	public void setLoadCurves(List<LoadCurve> loadCurves) {
		this.loadCurves = loadCurves;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getSiretNumber() {
		return siretNumber;
	}

	public void setSiretNumber(String siretNumber) {
		this.siretNumber = siretNumber;
	}

	public String getSirenNumber() {
		return sirenNumber;
	}

	public void setSirenNumber(String sirenNumber) {
		this.sirenNumber = sirenNumber;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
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

	public ElecDistributionCompany getElecDistributionCompany() {
		return elecDistributionCompany;
	}

	public void setElecDistributionCompany(ElecDistributionCompany elecDistributionCompany) {
		this.elecDistributionCompany = elecDistributionCompany;
	}
	
}
