/*
 * Stores one power entry, made of a code, a value and a unit, that belongs to a
 * ContractualSituation through join column tcs_cos_id. That column is mapped twice: once as the
 * writable relation and once as a read-only Long. Only the relation decides what gets stored.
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
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

@Entity
@Table(name = "ao_turpe_contractual_situation")
public class TurpeContractualSituation implements IEntity {

    /**
     * Ids come from sequence ao_turpe_contractual_situation_seq, one value per insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_turpe_contractual_situation_seq_gen")
    @SequenceGenerator(name = "ao_turpe_contractual_situation_seq_gen", sequenceName = "ao_turpe_contractual_situation_seq", allocationSize = 1)
    @Column(name = "tcs_id")
    private Long id;

    /**
     * Owning side of the link behind ContractualSituation.turpeContractualSituations. This field,
     * not the parent's list, is what writes tcs_cos_id, and because the column is not-null it must
     * be set before flush. The read-only cosId is not written on insert, so on a new instance it
     * stays null until the row is read back.
     */
    @ManyToOne
    @JoinColumn(name = "tcs_cos_id", nullable = false)
    private ContractualSituation contractualSituation;

    // Read-only view of the same foreign key, for lookups by contractual situation id.
    @Column(name = "tcs_cos_id", insertable = false, updatable = false)
    private Long cosId;

    @Column(name = "tcs_power_code", length = 10)
    private String powerCode;

    @Column(name = "tcs_power_value")
    private Double powerValue;

    @Column(name = "tcs_power_unit", length = 5)
    private String powerUnit;


    /**
     * These audit columns are nullable and, unlike the parent's createdAt, have no default, so
     * they stay null unless a caller sets them.
     */
    @Column (name = "tcs_created_at")
    private Date createdAt;

    @Column (name = "tcs_created_by", length = 100)
    private String createdBy;

    @Column (name = "tcs_updated_at")
    private Date updatedAt;

    @Column(name = "tcs_updated_by", length = 100)
    private String updatedBy;

	public boolean isTransient() {
		return false;
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ContractualSituation getContractualSituation() {
		return contractualSituation;
	}

	public void setContractualSituation(ContractualSituation contractualSituation) {
		this.contractualSituation = contractualSituation;
	}

    public TurpeContractualSituation() {
    }

	/**
	 * Fills only the power fields; the parent link, id and audit fields stay null.
	 * setContractualSituation is needed before persisting. The child should also be added to the
	 * parent's list so that the relation in memory matches what is stored.
	 */
	public TurpeContractualSituation(String powerCode, Double powerValue, String powerUnit) {
		this.powerCode = powerCode;
		this.powerValue = powerValue;
		this.powerUnit = powerUnit;
	}

	public String getPowerCode() {
		return powerCode;
	}

	public void setPowerCode(String powerCode) {
		this.powerCode = powerCode;
	}

	public Double getPowerValue() {
		return powerValue;
	}

	public void setPowerValue(Double powerValue) {
		this.powerValue = powerValue;
	}

	public String getPowerUnit() {
		return powerUnit;
	}

	public void setPowerUnit(String powerUnit) {
		this.powerUnit = powerUnit;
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
