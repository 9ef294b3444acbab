/*
 * Maps one row of ao_rfp_detail, the join entity linking a required Rfp to a required Prm. It
 * holds eight processing-status columns stored as numeric ids, plus an archive flag and audit
 * columns. Five of the statuses also have accessors that convert between the id and RfpStatusEnum.
 * The load curve demand, load curve integration and average reconstitution statuses expose only
 * the raw id. Two named queries find a detail by Rfp id and Prm reference, and list the Prms of an
 * Rfp that fall in a given contractual segment.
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
        // The first query filters on the Rfp id and the Prm reference through the detail's
        // associations and returns every matching detail. The second walks from detail to Prm,
        // then to each IxnebexContractualData of that Prm and each ContractualSituation of that
        // data. It keeps non-archived details of the given Rfp whose situations have the given
        // segment. With inner joins and no DISTINCT, a Prm appears once per matching situation,
        // and a Prm with no contractual data or situation is left out.
        @NamedQuery(name = "RfdDetail.findByPrmReferenceAndRfpId", query = "select rfd from RfpDetail rfd where rfp.id = :rfpId and prm.reference = :prmReference"),
        @NamedQuery(name = "RfpDetail.getPrmsByRfpAndSegment", query = "select rfd.prm from RfpDetail rfd " +
                "inner join IxnebexContractualData ecd on ecd.prm = rfd.prm " +
                "inner join ContractualSituation cos on cos.ixnebexContractualData = ecd " +
                "where rfd.rfp.id = :rfpId and rfd.archived != true and cos.segment = :segment"),
})
public class RfpDetail implements IEntity {

    // Null until persist, then drawn from ao_rfp_detail_seq with one value per insert.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_detail_seq_gen")
    @SequenceGenerator(name = "ao_rfp_detail_seq_gen", sequenceName = "ao_rfp_detail_seq", allocationSize = 1)
    @Column(name = "rfd_id")
    private Long id;

    // Owning side of Rfp.rfpDetails: setting this field, not adding to that list, is what stores
    // the link. Both this field and prm are required.
    @ManyToOne
    @JoinColumn(name = "rfd_rfp_id", nullable = false)
    private Rfp rfp;

    @ManyToOne
    @JoinColumn(name = "rfd_prm_id", nullable = false)
    private Prm prm;

    // Each status column is a nullable numeric id. Where both an enum pair and an id pair exist,
    // they write the same field, so the later call wins.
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

    @Column(name = "rfd_billed_meter_readings_status_id")
    private Long billedMeterReadingsStatusId;

    // Boxed and @NotNull, so it starts null and must be set before validation passes.
    // getPrmsByRfpAndSegment skips details where it is true.
    @NotNull
    @Column(name = "rfd_archived", nullable = false)
    private Boolean archived;

    @Column(name = "rfd_created_at", nullable = false)
    private Date createdAt;

    @Column(name = "rfd_created_by", nullable = false, length = 100)
    private String createdBy;

    @Column(name = "rfd_updated_at")
    private Date updatedAt;

    @Column(name = "rfd_updated_by", length = 100)
    private String updatedBy;

    // True while no id has been assigned by persist or setId.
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


    // Passes the stored id, null included, straight to RfpStatusEnum.fromId, so the result for a
    // null id depends on that method.
    public RfpStatusEnum getIxnebexContractualDataStatus() {
        return RfpStatusEnum.fromId(ixnebexContractualDataStatusId);
    }

    // Stores the enum's id. A null argument throws NullPointerException, so a status is cleared by
    // passing null to the matching id setter. The same holds for the four other enum setters.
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


    // Only id accessors exist for this column and the next two, so callers work with raw status
    // ids here.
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
}
