/*
 * Maps one row of ao_prm as a JPA entity identified by a required reference, with company
 * identifiers, site fields, measure counters, an archive flag and audit columns. It is the inverse
 * side of two one-to-many links, to LoadCurve and to IxnebexContractualData. Both are owned by
 * those entities' prm fields and loaded lazily. Its distribution company, by contrast, is fetched
 * eagerly with each Prm. Lookups by reference go through the named query, and callers set the
 * audit values themselves before persisting.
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

@Entity
@Table(name = "ao_prm")
@NamedQuery(name = "Prm.findByReference", query = "SELECT p FROM Prm p WHERE p.reference = :reference")
public class Prm implements IEntity {

    /**
     * Null until persist, then filled from ao_prm_seq with one value per insert (allocationSize
     * 1).
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_prm_seq_gen")
    @SequenceGenerator(name = "ao_prm_seq_gen", sequenceName = "ao_prm_seq", allocationSize = 1)
    @Column(name = "prm_id")
    private Long id;

    @Column(name = "prm_reference", nullable = false, length = 25)
    private String reference;

    /**
     * SIRET is 14 characters and SIREN 9, matching the declared column lengths. No format check
     * happens here.
     */
    @Column(name = "prm_siret_number", length = 14)
    private String siretNumber;

    @Column(name = "prm_siren_number", length = 9)
    private String sirenNumber;

    @Column(name = "prm_poste", length = 50)
    private String poste;

    /**
     * Primitive boolean, so a new Prm starts as false and can never be null. This satisfies the
     * non-nullable column without an explicit set.
     */
    @Column(name = "prm_archived", nullable = false)
    private boolean archived;

    /**
     * Eager fetch loads the distribution company together with the Prm in every query result.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "prm_elec_distribution_company")
    private ElecDistributionCompany elecDistributionCompany;

    /**
     * Inverse side mapped by LoadCurve.prm: adding a curve here without setting its prm stores no
     * link. The list is loaded on first access, which needs an open persistence context.
     */
    @OneToMany(mappedBy = "prm", fetch = FetchType.LAZY)
    private List<LoadCurve> loadCurves;

    /**
     * Inverse side mapped by the prm field of IxnebexContractualData, with the same lazy loading
     * and ownership rules as loadCurves.
     */
    @OneToMany(mappedBy = "prm", fetch = FetchType.LAZY)
    private List<IxnebexContractualData> ixnebexContractualData;

    @Column(name = "prm_sub_profile")
    private String subProfile;

    @Column(name = "prm_canceled_measure")
    private Long canceledMeasure;

    @Column(name = "prm_regularized_measure")
    private Long regularizedMeasure;

    @Column(name="prm_site_number", length = 30)
    private String siteNumber;

    @Column(name="prm_site_name", length = 200)
    private String siteName;

    /**
     * Audit fields are plain properties. createdAt and createdBy must be set by the caller before
     * persist because their columns are non-nullable, while updatedAt and updatedBy may stay null.
     */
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
     * True while id is null, meaning no id has been assigned by persist or setId.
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
