/*
 * Maps one row of ao_rfp_detail, which ties an Rfp to a Prm and holds status ids for each
 * functional part, delivery dates and audit fields. Status columns are stored as raw Long ids.
 * Five of them also have typed accessors that convert through RfpStatusEnum. The other four are
 * exposed only as Long through Lombok. The named queries find rows by rfp id, optionally narrowed
 * by prm reference, or return the prms of non-archived rows whose contractual situation segment is
 * in a given collection.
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

import lombok.Getter;
import lombok.Setter;

import org.cyberix.model.IEntity;

/**
 * A setting line to a particular {@link Rfp}.
 * Tracks the status per functional part (ixnebex, reconstitutionStatus, contractual data, ...)
 */
@Getter
@Setter
@Entity
@Table(name = "ao_rfp_detail")
@NamedQueries({
	// Callers must bind both :rfpId and :prmReference.
	@NamedQuery(name = "RfdDetail.findByPrmReferenceAndRfpId", query = "select rfd from RfpDetail rfd where rfp.id = :rfpId and prm.reference = :prmReference"),
	@NamedQuery(name = "RfpDetail.getPrmsByRfpAndSegment", query = "select rfd.prm from RfpDetail rfd inner join IxnebexContractualData ecd on ecd.prm = rfd.prm inner join ContractualSituation cos on cos.ixnebexContractualData = ecd where rfd.rfp.id = :rfpId and rfd.archived != true and cos.segment in :segment"),
	@NamedQuery(name = "RfpDetail.findByRfpId", query = "select rfd from RfpDetail rfd where rfp.id = :rfpId")})
public class RfpDetail implements IEntity {

	// Returns true until the sequence assigns an id at persist, or until setId is called by hand.
	public boolean isTransient() {
		return this.id == null;
	}

	// With allocationSize 1, every new row takes its id from a separate call to ao_rfp_detail_seq.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_detail_seq_gen")
	@SequenceGenerator(name = "ao_rfp_detail_seq_gen", sequenceName = "ao_rfp_detail_seq", allocationSize = 1)
	@Column(name = "rfd_id")
	private Long id;

	@Override
	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// Being a nullable wrapper, this must be set explicitly before persist, or bean validation
	// rejects the entity.
	@NotNull
	@Column(name = "rfd_archived", nullable = false)
	private Boolean archived;

    // Both associations are mandatory columns, so rfp and prm must be set before insert.
    @ManyToOne
    @JoinColumn(name = "rfd_rfp_id", nullable = false)
	private Rfp rfp;

    @ManyToOne
    @JoinColumn(name = "rfd_prm_id", nullable = false)
    private Prm prm;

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

	@Column(name = "rfd_billed_meter_readings_status_id")
	private Long billedMeterReadingsStatusId;

    // On a primitive, @NotNull can never fail, and the field defaults to false when it is not set.
    @NotNull
    @Column(name = "rfd_public_lighting_reconstitution", nullable = false)
    private boolean publicLightingReconstitution;

    @Column(name = "rfd_start_delivery_date")
    private Date startDeliveryDate;

    @Column(name = "rfd_end_delivery_date")
    private Date endDeliveryDate;

	/* Audit */
	@Column(name = "rfd_created_at", nullable = false)
	private Date createdAt;

	// Neither createdAt nor createdBy is filled anywhere in this class, so callers must set both
	// before insert to satisfy the non-null columns.
	@Column(name = "rfd_created_by", nullable = false, length = 100)
	private String createdBy;

	@Column(name = "rfd_updated_at")
	private Date updatedAt;

	@Column(name = "rfd_updated_by", length = 100)
	private String updatedBy;

    // Explicit get-prefixed accessor for the primitive boolean (Lombok would generate isXxx)
    public boolean getPublicLightingReconstitution() {
        return this.publicLightingReconstitution;
    }

    public RfpStatusEnum getIxnebexContractualDataStatus() {
        // Converts the stored id through RfpStatusEnum.fromId. The four other typed getters below
        // follow the same pattern.
        return RfpStatusEnum.fromId(this.ixnebexContractualDataStatusId);
    }

    public void setIxnebexContractualDataStatus(RfpStatusEnum ixnebexContractualDataStatus) {
        // Dereferences the argument, so passing null throws NullPointerException. To clear a
        // status, use the Lombok setter on the Long id field instead.
        this.ixnebexContractualDataStatusId = ixnebexContractualDataStatus.getId();
    }

    public RfpStatusEnum getReconstitutionStatus() {
        return RfpStatusEnum.fromId(this.reconstitutionStatusId);
    }

    public void setReconstitutionStatus(RfpStatusEnum reconstitutionStatus) {
        this.reconstitutionStatusId = reconstitutionStatus.getId();
    }

    public RfpStatusEnum getContractualDataStatus() {
        return RfpStatusEnum.fromId(this.contractualDataStatusId);
    }

    public void setContractualDataStatus(RfpStatusEnum contractualDataStatus) {
        this.contractualDataStatusId = contractualDataStatus.getId();
    }

    public RfpStatusEnum getShareCapitalStatus() {
        return RfpStatusEnum.fromId(this.shareCapitalStatusId);
    }

    public void setShareCapitalStatus(RfpStatusEnum shareCapitalStatus) {
        this.shareCapitalStatusId = shareCapitalStatus.getId();
    }

    public RfpStatusEnum getBilledMeterReadingsStatus() {
        return RfpStatusEnum.fromId(this.billedMeterReadingsStatusId);
    }

    public void setBilledMeterReadingsStatus(RfpStatusEnum billedMeterReadingsStatus) {
        this.billedMeterReadingsStatusId = billedMeterReadingsStatus.getId();
    }
}
