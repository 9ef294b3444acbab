/*
 * Maps one row of ao_rfp_detail that links an Rfp to a Prm and records six statuses, an archived
 * flag and audit columns. Each status is stored as a nullable Long column and exposed two ways: as
 * the raw id, and as an RfpStatusEnum converted on every get and set through RfpStatusEnum.fromId
 * and getId. Both accessor pairs read and write the same field, so a change made through one is
 * seen through the other.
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
        // Looks up detail rows through both many-to-one associations. Callers bind rfpId to an Rfp
        // id and prmReference to a Prm reference, and nothing in the query limits the result to a
        // single row.
        @NamedQuery(name = "RfdDetail.findByPrmReferenceAndRfpId",
                query = "select rfd from RfpDetail rfd where rfp.id = :rfpId and prm.reference = :prmReference")
})
public class RfpDetail implements IEntity {

    // Ids are drawn from the ao_rfp_detail_seq sequence. An allocation size of 1 makes each new
    // row take the next single sequence value rather than a preallocated block.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_detail_seq_gen")
    @SequenceGenerator(name = "ao_rfp_detail_seq_gen", sequenceName = "ao_rfp_detail_seq", allocationSize = 1)
    @Column(name = "rfd_id")
    private Long id;

    // Both associations use mandatory join columns, so a detail cannot be inserted unless an Rfp
    // and a Prm are set.
    @ManyToOne
    @JoinColumn(name = "rfd_rfp_id", nullable = false)
    private Rfp rfp;

    @ManyToOne
    @JoinColumn(name = "rfd_prm_id", nullable = false)
    private Prm prm;

    // The six status columns are nullable, and fromId maps a null to NULL, 1 to OK and 2 to KO.
    // Any other stored value makes the matching enum getter throw.
    @Column(name = "rfd_ixnebex_contractual_data_status_id")
    private Long ixnebexContractualDataStatusId;

    @Column(name = "rfd_reconstitution_status_id")
    private Long reconstitutionStatusId;

    @Column(name = "rfd_contractual_data_status_id")
    private Long contractualDataStatusId;

    @Column(name = "rfd_share_capital_status_id")
    private Long shareCapitalStatusId;

    @Column(name = "rfd_load_curve_status_id")
    private Long loadCurveStatusId;

    @Column(name = "rfd_billed_meter_readings_status_id")
    private Long billedMeterReadingsStatusId;

    // Guarded by both a validation constraint and a non-null column, so new rows need an explicit
    // value such as Boolean.FALSE.
    @NotNull
    @Column(name = "rfd_archived", nullable = false)
    private Boolean archived;

    // The creation pair is declared non-null while the update pair is optional, so createdAt and
    // createdBy must be filled before the first insert.
    @Column(name = "rfd_created_at", nullable = false)
    private Date createdAt;

    @Column(name = "rfd_created_by", nullable = false, length = 100)
    private String createdBy;

    @Column(name = "rfd_updated_at")
    private Date updatedAt;

    @Column(name = "rfd_updated_by", length = 100)
    private String updatedBy;

    // True while no id has been assigned, which for this sequence-generated id means the row has
    // not been persisted yet.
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

    // Converts on each call. A stored 2 returns KO, a null returns NULL, and a stored 3 throws
    // IllegalArgumentException.
    public RfpStatusEnum getIxnebexContractualDataStatus() {
        return RfpStatusEnum.fromId(ixnebexContractualDataStatusId);
    }

    // Stores the constant's id, so passing RfpStatusEnum.NULL clears the column. A null reference
    // throws NullPointerException at getId instead.
    public void setIxnebexContractualDataStatus(RfpStatusEnum ixnebexContractualDataStatus) {
        this.ixnebexContractualDataStatusId = ixnebexContractualDataStatus.getId();
    }

    public RfpStatusEnum getReconstitutionStatus() {
        return RfpStatusEnum.fromId(reconstitutionStatusId);
    }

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

    public RfpStatusEnum getLoadCurveStatus() {
        return RfpStatusEnum.fromId(loadCurveStatusId);
    }

    public void setLoadCurveStatus(RfpStatusEnum status) {
        this.loadCurveStatusId = status.getId();
    }

    // The raw-id accessors bypass the enum and accept any Long. A value other than null, 1 or 2
    // makes the corresponding enum getter throw later.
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

    public Long getLoadCurveStatusId() {
        return loadCurveStatusId;
    }

    public void setLoadCurveStatusId(Long loadCurveStatusId) {
        this.loadCurveStatusId = loadCurveStatusId;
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
}
