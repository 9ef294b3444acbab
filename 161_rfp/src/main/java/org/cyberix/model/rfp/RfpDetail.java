/*
 * Maps one row of ao_rfp_detail, which links one Rfp to one Prm and holds per-step status ids,
 * delivery dates, flags and audit fields for that pairing. Status columns are stored as raw Long
 * ids. Some of them also have typed accessors that convert through RfpStatusEnum, so both forms
 * read and write the same field. Three named queries fetch details by rfp id, by rfp id plus prm
 * reference, or the prms of non-archived details whose contractual situation is in the given
 * segments. No audit field is filled automatically, so callers must set createdAt and createdBy
 * before insert because both columns are non-null.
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

@Entity
@Table(name = "ao_rfp_detail")
@NamedQueries({
        // Callers look these queries up by their exact name strings, including the RfdDetail
        // prefix on this one. Renaming a query breaks those lookups. Both rfpId and prmReference
        // must be bound, and the query can return more than one row if the same prm reference is
        // linked twice to one rfp.
        @NamedQuery(name = "RfdDetail.findByPrmReferenceAndRfpId",
                query = "select rfd from RfpDetail rfd where rfp.id = :rfpId and prm.reference = :prmReference"),
        @NamedQuery(name = "RfpDetail.getPrmsByRfpAndSegment",
                query = "select rfd.prm from RfpDetail rfd inner join IxnebexContractualData ecd on ecd.prm = rfd.prm"
                        + " inner join ContractualSituation cos on cos.ixnebexContractualData = ecd "
                        + "where rfd.rfp.id = :rfpId and rfd.archived != true and cos.segment in :segment"),
        @NamedQuery(name = "RfpDetail.findByRfpId",
                query = "select rfd from RfpDetail rfd where rfp.id = :rfpId")
})
public class RfpDetail implements IEntity {

    // With allocationSize 1 the provider fetches one value from ao_rfp_detail_seq for each new row
    // instead of reserving a block in memory.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_detail_seq_gen")
    @SequenceGenerator(name = "ao_rfp_detail_seq_gen", sequenceName = "ao_rfp_detail_seq", allocationSize = 1)
    @Column(name = "rfd_id")
    private Long id;

    // Both join columns are non-nullable, so rfp and prm must be set before persisting or the
    // insert is rejected.
    @ManyToOne
    @JoinColumn(name = "rfd_rfp_id", nullable = false)
    private Rfp rfp;

    @ManyToOne
    @JoinColumn(name = "rfd_prm_id", nullable = false)
    private Prm prm;

    // Holds an RfpStatusEnum id and stays null until a setter runs. The typed getter below
    // converts it on every call.
    @Column(name = "rfd_ixnebex_contractual_data_status_id")
    private Long ixnebexContractualDataStatusId;

    @Column(name = "rfd_reconstitution_status_id")
    private Long reconstitutionStatusId;

    @Column(name = "rfd_contractual_data_status_id")
    private Long contractualDataStatusId;

    @Column(name = "rfd_average_reconstitution_status_id")
    private Long averageReconstitutionStatusId;

    @Column(name = "rfd_share_capital_status_id")
    private Long shareCapitalStatusId;

    @Column(name = "rfd_load_curve_demand_status_id")
    private Long loadCurveDemandStatusId;

    @Column(name = "rfd_load_curve_integration_status_id")
    private Long loadCurveIntegrationStatusId;

    @Column(name = "rfd_load_index_demand_status_id")
    private Long loadIndexDemandStatusId;

    @Column(name = "rfd_convert_index_status_id")
    private Long convertIndexStatusId;

    @Column(name = "rfd_reconstitution_status_r64_id")
    private Long reconstitutionStatusR64Id;

    // Primitive field, so it defaults to false and is never null.
    @Column(name = "rfd_plausibility_indicator_warning")
    private boolean plausibilityIndicatorWarning;

    @Column(name = "rfd_billed_meter_readings_status_id")
    private Long billedMeterReadingsStatusId;

    // Boxed, so it can be null in memory until set, which @NotNull rejects under Bean Validation.
    // A null in the column would also drop the row from getPrmsByRfpAndSegment, because SQL treats
    // null != true as unknown rather than true.
    @NotNull
    @Column(name = "rfd_archived", nullable = false)
    private Boolean archived;

    // Primitive, so @NotNull can never fail here and the value defaults to false.
    @NotNull
    @Column(name = "rfd_public_lighting_reconstitution", nullable = false)
    private boolean publicLightingReconstitution;

    // The delivery dates are optional, and nothing here checks that the start date precedes the
    // end date.
    @Column(name = "rfd_start_delivery_date")
    private Date startDeliveryDate;

    @Column(name = "rfd_end_delivery_date")
    private Date endDeliveryDate;

    // Required column capped at 100 characters for createdBy. Neither value is defaulted, unlike
    // the createdAt in the nominations entity.
    @Column(name = "rfd_created_at", nullable = false)
    private Date createdAt;

    @Column(name = "rfd_created_by", nullable = false, length = 100)
    private String createdBy;

    @Column(name = "rfd_updated_at")
    private Date updatedAt;

    @Column(name = "rfd_updated_by", length = 100)
    private String updatedBy;

    // Returns true while id is null, which is the case for a new instance before the provider
    // assigns a sequence value. Calling setId with a non-null value also makes it false even if no
    // row exists.
    public boolean isTransient() {
        return this.id == null;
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

    // Computes the enum from the stored id on each call through RfpStatusEnum.fromId. What comes
    // back for a null or unknown id is decided by fromId.
    public RfpStatusEnum getIxnebexContractualDataStatus() {
        return RfpStatusEnum.fromId(ixnebexContractualDataStatusId);
    }

    // Dereferences the argument, so passing null throws a NullPointerException. To clear the
    // status, use setIxnebexContractualDataStatusId(null) instead.
    public void setIxnebexContractualDataStatus(RfpStatusEnum ixnebexContractualDataStatus) {
        this.ixnebexContractualDataStatusId = ixnebexContractualDataStatus.getId();
    }

    public RfpStatusEnum getReconstitutionStatus() {
        return RfpStatusEnum.fromId(reconstitutionStatusId);
    }

    // Dereferences its argument like the Ixnebex setter above, so null throws. Clear the field
    // through setReconstitutionStatusId(null).
    public void setReconstitutionStatus(RfpStatusEnum reconstitutionStatus) {
        reconstitutionStatusId = reconstitutionStatus.getId();
    }

    public RfpStatusEnum getContractualDataStatus() {
        return RfpStatusEnum.fromId(contractualDataStatusId);
    }

    // Same null rule as the other typed setters: pass a status, or clear it through the Id setter.
    public void setContractualDataStatus(RfpStatusEnum contractualDataStatus) {
        this.contractualDataStatusId = contractualDataStatus.getId();
    }

    public RfpStatusEnum getShareCapitalStatus() {
        return RfpStatusEnum.fromId(shareCapitalStatusId);
    }

    public void setShareCapitalStatus(RfpStatusEnum shareCapitalStatus) {
        this.shareCapitalStatusId = shareCapitalStatus.getId();
    }

    // Billed meter readings is the last status with a typed enum view. Load curve, load index,
    // average reconstitution and the remaining status ids are reachable only as raw Longs.
    public RfpStatusEnum getBilledMeterReadingsStatus() {
        return RfpStatusEnum.fromId(billedMeterReadingsStatusId);
    }

    public void setBilledMeterReadingsStatus(RfpStatusEnum billedMeterReadingsStatus) {
        this.billedMeterReadingsStatusId = billedMeterReadingsStatus.getId();
    }

    // Raw id accessors bypass RfpStatusEnum entirely and accept any Long, including one that
    // fromId may not map.
    public Long getIxnebexContractualDataStatusId() {
        return ixnebexContractualDataStatusId;
    }

    public void setIxnebexContractualDataStatusId(Long ixnebexContractualDataStatusId) {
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

    // Written only through these raw setters, so no typed getter checks these values against
    // RfpStatusEnum.
    public Long getLoadCurveDemandStatusId() {
        return loadCurveDemandStatusId;
    }

    public void setLoadCurveDemandStatusId(Long loadCurveDemandStatusId) {
        this.loadCurveDemandStatusId = loadCurveDemandStatusId;
    }

    public Long getLoadCurveIntegrationStatusId() {
        return loadCurveIntegrationStatusId;
    }

    public Long getLoadIndexDemandStatusId() {
        return loadIndexDemandStatusId;
    }

    public void setLoadIndexDemandStatusId(Long loadIndexDemandStatusId) {
        this.loadIndexDemandStatusId = loadIndexDemandStatusId;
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

    public boolean getPublicLightingReconstitution() {
        return publicLightingReconstitution;
    }

    public void setPublicLightingReconstitution(boolean publicLightingReconstitution) {
        this.publicLightingReconstitution = publicLightingReconstitution;
    }

    public Date getStartDeliveryDate() {
        return startDeliveryDate;
    }

    public void setStartDeliveryDate(Date startDeliveryDate) {
        this.startDeliveryDate = startDeliveryDate;
    }

    public Date getEndDeliveryDate() {
        return endDeliveryDate;
    }

    public void setEndDeliveryDate(Date endDeliveryDate) {
        this.endDeliveryDate = endDeliveryDate;
    }
}
