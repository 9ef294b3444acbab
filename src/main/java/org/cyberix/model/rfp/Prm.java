/*
 * Maps one row of ao_prm, identified by a reference and linked to an ElecDistributionCompany and
 * to lists of LoadCurve and IxnebexContractualData rows. The company is fetched together with the
 * row. Both lists load lazily and are owned by the other entities through their prm field. Besides
 * audit fields, it keeps site number and name, lot, poste, sub-profile, two Long measure values
 * and an archived flag, and findByReference looks rows up by reference.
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
 * Matches the reference exactly. The mapping declares no unique constraint on prm_reference, so
 * several rows or none may come back.
 */
@Entity
@Table(name = "ao_prm")
@NamedQuery(
    name = "Prm.findByReference",
    query = "SELECT p FROM Prm p WHERE p.reference = :reference"
)
public class Prm implements IEntity {

    /**
     * Stays null until persist fills it from ao_prm_seq, one value per insert because
     * allocationSize is 1; isTransient relies on that null.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_prm_seq_gen")
    @SequenceGenerator(name = "ao_prm_seq_gen", sequenceName = "ao_prm_seq", allocationSize = 1)
    @Column(name = "prm_id")
    private Long id;

    @Column(name = "prm_reference", nullable = false, length = 25)
    private String reference;

    /**
     * The caps of 14 and 9 limit these columns at the schema level only; no Bean Validation
     * constraint checks them before the database does.
     */
    @Column(name = "prm_siret_number", length = 14)
    private String siretNumber;

    @Column(name = "prm_siren_number", length = 9)
    private String sirenNumber;

    @Column(name = "prm_poste", length = 50)
    private String poste;

    /**
     * A primitive boolean, so a new instance starts unarchived and the value can never be null,
     * which matches the non-null column.
     */
    @Column(name = "prm_archived", nullable = false)
    private boolean archived;

    /**
     * Eager fetch loads the company with every Prm. The join column is nullable, so a Prm may have
     * no company and this field may be null.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "prm_elec_distribution_company")
    private ElecDistributionCompany elecDistributionCompany;

    /**
     * Owned by LoadCurve through its prm field, so changing this list alone does not change any
     * foreign key. Because it is lazy, it must be read while the persistence context is still
     * open.
     */
    @OneToMany(mappedBy = "prm", fetch = FetchType.LAZY)
    private List<LoadCurve> loadCurves;

    /**
     * Same ownership and lazy loading as loadCurves; the prm field of IxnebexContractualData holds
     * the mapping.
     */
    @OneToMany(mappedBy = "prm", fetch = FetchType.LAZY)
    private List<IxnebexContractualData> ixnebexContractualData;

    @Column(name = "prm_sub_profile")
    private String subProfile;

    /**
     * Nullable Long values, so an absent measure stays null rather than becoming zero.
     */
    @Column(name = "prm_canceled_measure")
    private Long canceledMeasure;

    @Column(name = "prm_regularized_measure")
    private Long regularizedMeasure;
    
    @Column(name = "prm_site_number", length = 30)
    private String siteNumber;
    
    @Column(name = "prm_site_name", length = 200)
    private String siteName;
    
    @Column(name = "prm_lot", length = 200)
    private String lot;

    @Column(name = "prm_created_at", nullable = false)
    private Date createdAt;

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
     * True until persist assigns an id from the sequence; false for every row loaded from the
     * database.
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
    
    public String getSiteName() {
        return siteName;
    }
    
    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
    
    public String getSiteNumber() {
        return siteNumber;
    }
    
    public void setSiteNumber(String siteNumber) {
        this.siteNumber = siteNumber;
    }
    
    public Long getCanceledMeasure() {
        return canceledMeasure;
    }
    
    public void setCanceledMeasure(Long canceledMeasure) {
        this.canceledMeasure = canceledMeasure;
    }
    
    public Long getRegularizedMeasure() {
        return regularizedMeasure;
    }
    
    public void setRegularizedMeasure(Long regularizedMeasure) {
        this.regularizedMeasure = regularizedMeasure;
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

	public String getLot() {
		return lot;
	}
	public void setLot(String lot) {
		this.lot = lot;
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

	public String getPoste() {
		return poste;
	}
	public void setPoste(String poste) {
		this.poste = poste;
	}

}
