/*
 * Maps one row of ao_rfp_detail, which links an Rfp to a Prm and holds per-step status ids, an
 * archive flag and audit columns. Three named queries read these rows: all rows of an Rfp, the row
 * for an Rfp and a Prm reference, and the Prms of an Rfp that are not archived and whose
 * contractual situation has a given segment. Statuses are stored as raw Long ids. Five of them
 * also have getters and setters that convert through RfpStatusEnum; the average-reconstitution and
 * both load-curve statuses are reachable only as ids. Callers set the audit fields, because
 * nothing in this class fills them.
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
 * This entity class represents the ao_rfp_detail table.
 */
@Entity
@Table(name = "ao_rfp_detail")
@NamedQueries({
    // This query matches on the Prm's reference rather than its id, so a lookup must bind both
    // rfpId and prmReference. The segment query below joins through contractual data to the
    // contractual situation, and it drops archived rows.
    @NamedQuery(name = "RfdDetail.findByPrmReferenceAndRfpId",
        query = "select rfd from RfpDetail rfd where rfp.id = :rfpId and prm.reference = :prmReference"),
    @NamedQuery(name = "RfpDetail.getPrmsByRfpAndSegment",
        query = "select rfd.prm from RfpDetail rfd inner join IxnebexContractualData ecd on ecd.prm = rfd.prm inner join ContractualSituation cos on cos.ixnebexContractualData = ecd where rfd.rfp.id = :rfpId and rfd.archived != true and cos.segment = :segment"),
    @NamedQuery(name = "RfpDetail.findByRfpId",
        query = "select rfd from RfpDetail rfd where rfp.id = :rfpId")})
public class RfpDetail implements IEntity {

    // With allocationSize 1, each insert takes exactly one value from ao_rfp_detail_seq, and no
    // block of ids is reserved in memory ahead of use.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_detail_seq_gen")
    @SequenceGenerator(name = "ao_rfp_detail_seq_gen", sequenceName = "ao_rfp_detail_seq", allocationSize = 1)
    @Column(name = "rfd_id")
    private Long id;

    // The join column is non-nullable, so an Rfp must be set before the row is flushed.
    @ManyToOne
    @JoinColumn(name = "rfd_rfp_id", nullable = false)
    private Rfp rfp;

    // The Prm is required in the same way, and the segment query joins contractual data on this
    // reference.
    @ManyToOne
    @JoinColumn(name = "rfd_prm_id", nullable = false)
    private Prm prm;

    // Each status column holds a plain id, and the mapping allows null. The enum getters below
    // turn these ids back into values through RfpStatusEnum.fromId.
    @Column(name = "rfd_ixnebex_contractual_data_status_id")
    private Long ixnebexContractualDataStatusId;

    @Column(name = "rfd_reconstitution_status_id")
    private Long reconstitutionStatusId;

    @Column(name = "rfd_contractual_data_status_id")
    private Long contractualDataStatusId;

    // No RfpStatusEnum getter or setter exists for this status, so callers read and write only the
    // id.
    @Column(name = "rfd_average_reconstitution_status_id")
    private Long averageReconstitutionStatusId;
    
    @Column(name = "rfd_share_capital_status_id")
    private Long shareCapitalStatusId;

    // The two load-curve statuses are also exposed only as raw ids.
    @Column(name = "rfd_load_curve_demand_status_id")
    private Long loadCurveDemandStatusId;
    
    @Column(name = "rfd_load_curve_integration_status_id")
    private Long loadCurveIntegrationStatusId;
	
    @Column(name = "rfd_billed_meter_readings_status_id")
    private Long billedMeterReadingsStatusId;
	
    // This must be set before saving, because both the validation constraint and the column reject
    // null. The segment query keeps only rows where it is not true.
    @NotNull
    @Column(name = "rfd_archived", nullable = false)
    private Boolean archived;

    // The creation audit columns are non-nullable and must be filled before insert. The update
    // columns may stay null.
    @Column(name = "rfd_created_at", nullable = false)
    private Date createdAt;

    @Column(name = "rfd_created_by", nullable = false, length = 100)
    private String createdBy;

    @Column(name = "rfd_updated_at")
    private Date updatedAt;

    @Column(name = "rfd_updated_by", length = 100)
    private String updatedBy;

    // Returns true until an id is assigned, which under the sequence strategy happens when the
    // entity is persisted.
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

    // Converts the stored id back to an enum. What a null or unknown id yields depends on
    // RfpStatusEnum.fromId.
    public RfpStatusEnum getIxnebexContractualDataStatus() {
        return RfpStatusEnum.fromId(ixnebexContractualDataStatusId);
    }

    // The argument must not be null: getId() is called on it directly. To clear the status, pass
    // null to setIxnebexContractualDataStatusId instead.
    public void setIxnebexContractualDataStatus(RfpStatusEnum ixnebexContractualDataStatus) {
        this.ixnebexContractualDataStatusId = ixnebexContractualDataStatus.getId();
    }

    public RfpStatusEnum getReconstitutionStatus() {
        return RfpStatusEnum.fromId(reconstitutionStatusId);
    }

    // This dereferences its argument, so null fails here too; to clear the status, use
    // setReconstitutionStatusId(null).
    public void setReconstitutionStatus(RfpStatusEnum reconstitutionStatus) {
        this.reconstitutionStatusId = reconstitutionStatus.getId();
    }

    public RfpStatusEnum getContractualDataStatus() {
        return RfpStatusEnum.fromId(contractualDataStatusId);
    }

    public void setContractualDataStatus(RfpStatusEnum contractualDataStatus) {
        this.contractualDataStatusId = contractualDataStatus.getId();
    }

    // Reads the same column that setShareCapitalStatusId writes, so the enum and id views always
    // agree.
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

    // This raw setter accepts null and stores any Long without checking it against RfpStatusEnum.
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

	// Returns the Date instance held by the field.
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

	// Takes any Long, including null, with no validation, because this status has no enum setter
	// to go through.
	public void setAverageReconstitutionStatusId(Long averageReconstitutionStatusId) {
		this.averageReconstitutionStatusId = averageReconstitutionStatusId;
	}
}
