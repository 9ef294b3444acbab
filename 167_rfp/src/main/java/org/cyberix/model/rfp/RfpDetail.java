/*
 * Maps one row of ao_rfp_detail, which links an Rfp to a Prm and holds per-detail status codes, an
 * archive flag, a public lighting flag and audit fields. Eight status codes are stored as raw Long
 * ids. Five of them also have enum-typed accessors that convert through RfpStatusEnum, so the enum
 * and id accessors for one status read and write the same field. The named queries fetch details,
 * or their Prm, by RFP id; the second query narrows through contractual data to one segment and
 * skips archived details.
 */
package org.cyberix.model.rfp;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.cyberix.model.IEntity;

/**
 * The getPrmsByRfpAndSegment query inner-joins twice and has no distinct, so a Prm is returned
 * once per matching contractual data and situation pair. A detail whose Prm has no contractual
 * data or no situation in the segment is dropped by the inner joins.
 */
@Entity
@Table(name = "ao_rfp_detail")
@NamedQueries({ @NamedQuery(name = "RfdDetail.findByPrmReferenceAndRfpId", query = "select rfd from RfpDetail rfd where rfp.id = :rfpId and prm.reference = :prmReference"),
        @NamedQuery(name = "RfpDetail.getPrmsByRfpAndSegment", query = "select rfd.prm from RfpDetail rfd inner join IxnebexContractualData ecd on ecd.prm = rfd.prm "
                                                                       + "inner join ContractualSituation cos on cos.ixnebexContractualData = ecd" + " where rfd.rfp.id = :rfpId and rfd.archived != true "
                                                                       + "and cos.segment = :segment"),
        @NamedQuery(name = "RfpDetail.findByRfpId", query = "select rfd from RfpDetail rfd where rfp.id = :rfpId") })
public class RfpDetail implements IEntity {

    // Stays null until the entity is persisted. With allocationSize 1, each insert draws exactly
    // one value from ao_rfp_detail_seq, and isTransient relies on this field being null before
    // that.
    @Id
    @Column(name = "rfd_id")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_detail_seq_gen")
    @SequenceGenerator(name = "ao_rfp_detail_seq_gen", sequenceName = "ao_rfp_detail_seq", allocationSize = 1)
    private Long id;

    // Required link, mapped to a not-null column. ManyToOne defaults to eager fetching in JPA, so
    // loading a detail also loads its Rfp.
    @ManyToOne
    @JoinColumn(name = "rfd_rfp_id", nullable = false)
    private Rfp rfp;

    // Required link that the segment query follows into contractual data.
    @ManyToOne
    @JoinColumn(name = "rfd_prm_id", nullable = false)
    private Prm prm;

    // A null id means no status has been recorded. The enum getter passes that null straight to
    // RfpStatusEnum.fromId.
    @Column(name = "rfd_ixnebex_contractual_data_status_id")
    private Long ixnebexContractualDataStatusId;

    @Column(name = "rfd_reconstitution_status_id")
    private Long reconstitutionStatusId;

    @Column(name = "rfd_contractual_data_status_id")
    private Long contractualDataStatusId;

    // This status and the two load curve statuses have only Long accessors here, so callers read
    // and write the raw id directly.
    @Column(name = "rfd_average_reconstitution_status_id")
    private Long averageReconstitutionStatusId;

    @Column(name = "rfd_share_capital_status_id")
    private Long shareCapitalStatusId;

    @Column(name = "rfd_load_curve_demand_status_id")
    private Long loadCurveDemandStatusId;

    @Column(name = "rfd_load_curve_integration_status_id")
    private Long loadCurveIntegrationStatusId;

    @Column(name = "rfd_billed_meter_readings_status_id")
    private Long billedMeterReadingsStatusId;

    // A wrapper with @NotNull and no default, so it must be set explicitly before bean validation
    // runs on save. The segment query filters on this flag.
    @Column(name = "rfd_archived", nullable = false)
    @NotNull
    private Boolean archived;

    // A primitive, so it starts as false, and the @NotNull check can never fail on it.
    @Column(name = "rfd_public_lighting_reconstitution", nullable = false)
    @NotNull
    private boolean publicLightingReconstitution;

    // Has no default in this class, although the column is mapped not null, so the caller must
    // stamp it before the first persist.
    @Column(name = "rfd_created_at", nullable = false)
    private Date createdAt;

    @Column(name = "rfd_created_by", nullable = false, length = 100)
    private String createdBy;

    @Column(name = "rfd_updated_at")
    private Date updatedAt;

    @Column(name = "rfd_updated_by", length = 100)
    private String updatedBy;

    /**
     * @return Is detail a transient entity and has not yet been persisted to database
     */
    public boolean isTransient() {
        // Also returns true after setId(null), because only the id field is checked.
        return id == null;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getArchived() {
        return archived;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    public Rfp getRfp() {
        return rfp;
    }

    public void setRfp(Rfp rfp) {
        this.rfp = rfp;
    }

    public Prm getPrm() {
        return prm;
    }

    public void setPrm(Prm prm) {
        this.prm = prm;
    }

    public RfpStatusEnum getIxnebexContractualDataStatus() {
        // Converts the stored id on every call, so an id written through the Long setter is seen
        // here as an enum.
        return RfpStatusEnum.fromId(ixnebexContractualDataStatusId);
    }

    // Passing null throws NullPointerException. To clear the status, use
    // setIxnebexContractualDataStatusId(null) instead.
    public void setIxnebexContractualDataStatus(RfpStatusEnum ixnebexContractualDataStatus) {
        this.ixnebexContractualDataStatusId = ixnebexContractualDataStatus.getId();
    }

    public RfpStatusEnum getReconstitutionStatus() {
        return RfpStatusEnum.fromId(reconstitutionStatusId);
    }

    // The same null rule as the setter above applies to this setter and to every other enum-typed
    // status setter.
    public void setReconstitutionStatus(RfpStatusEnum reconstitutionStatus) {
        this.reconstitutionStatusId = reconstitutionStatus.getId();
    }

    public RfpStatusEnum getContractualDataStatus() {
        return RfpStatusEnum.fromId(contractualDataStatusId);
    }

    public void setContractualDataStatus(RfpStatusEnum contractualDataStatus) {
        this.contractualDataStatusId = contractualDataStatus.getId();
    }

    public RfpStatusEnum getShareCapitalStatus() {
        return RfpStatusEnum.fromId(shareCapitalStatusId);
    }

    public void setShareCapitalStatus(RfpStatusEnum shareCapitalStatus) {
        this.shareCapitalStatusId = shareCapitalStatus.getId();
    }

    public RfpStatusEnum getBilledMeterReadingsStatus() {
        return RfpStatusEnum.fromId(billedMeterReadingsStatusId);
    }

    public void setBilledMeterReadingsStatus(RfpStatusEnum billedMeterReadingsStatus) {
        this.billedMeterReadingsStatusId = billedMeterReadingsStatus.getId();
    }

    public Long getIxnebexContractualDataStatusId() {
        return ixnebexContractualDataStatusId;
    }

    public void setIxnebexContractualDataStatusId(Long ixnebexContractualDataStatusId) {
        // This is the only way to store a null status, because it bypasses the enum conversion.
        this.ixnebexContractualDataStatusId = ixnebexContractualDataStatusId;
    }

    public Long getReconstitutionStatusId() {
        return reconstitutionStatusId;
    }

    public void setReconstitutionStatusId(Long reconstitutionStatusId) {
        this.reconstitutionStatusId = reconstitutionStatusId;
    }

    public Long getContractualDataStatusId() {
        return contractualDataStatusId;
    }

    public void setContractualDataStatusId(Long contractualDataStatusId) {
        this.contractualDataStatusId = contractualDataStatusId;
    }

    public Long getShareCapitalStatusId() {
        return shareCapitalStatusId;
    }

    public void setShareCapitalStatusId(Long shareCapitalStatusId) {
        this.shareCapitalStatusId = shareCapitalStatusId;
    }

    public Long getBilledMeterReadingsStatusId() {
        return billedMeterReadingsStatusId;
    }

    public void setBilledMeterReadingsStatusId(Long billedMeterReadingsStatusId) {
        this.billedMeterReadingsStatusId = billedMeterReadingsStatusId;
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

    public Long getLoadCurveDemandStatusId() {
        return loadCurveDemandStatusId;
    }

    public void setLoadCurveDemandStatusId(Long loadCurveDemandStatusId) {
        this.loadCurveDemandStatusId = loadCurveDemandStatusId;
    }

    public Long getLoadCurveIntegrationStatusId() {
        return loadCurveIntegrationStatusId;
    }

    public void setLoadCurveIntegrationStatusId(Long loadCurveIntegrationStatusId) {
        this.loadCurveIntegrationStatusId = loadCurveIntegrationStatusId;
    }

    public Long getAverageReconstitutionStatusId() {
        return averageReconstitutionStatusId;
    }

    public void setAverageReconstitutionStatusId(Long averageReconstitutionStatusId) {
        this.averageReconstitutionStatusId = averageReconstitutionStatusId;

    }

    // The getter is named with the get prefix rather than is, even though it returns a primitive
    // boolean.
    public boolean getPublicLightingReconstitution() {
        return publicLightingReconstitution;
    }

    public void setPublicLightingReconstitution(boolean publicLightingReconstitution) {
        this.publicLightingReconstitution = publicLightingReconstitution;
    }

}
