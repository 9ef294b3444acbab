/*
 * Queues R64 JSON payloads in ao_json_r64, each optionally linked to one Prm through jr64_prm_id.
 * The named query lists rows whose status is still null, in id order. Once a row is handled,
 * setting a status removes it from that list, and the treatment code sits alongside the status.
 * The id is generated from ao_json_r64_seq on persist, and nothing here fills the audit fields.
 */
package org.cyberix.model.rfp;

import java.io.Serializable;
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

import org.cyberix.model.IEntity;

/**
 * An R64 JSON payload of one Prm waiting to be processed (no status yet), then marked with a status and treatment code.
 */
@Entity
@Table(name = "ao_json_r64")
@NamedQueries({
	// Only status IS NULL is tested, so the treatment code has no effect on whether a row is
	// listed. Rows come back in the order their ids were drawn.
	@NamedQuery(name = "JsonR64.listJsonToProcess", query = "SELECT j FROM JsonR64 j WHERE j.status IS NULL ORDER BY j.id")
})
public class JsonR64 implements IEntity {

	// One sequence value is fetched per insert, because allocationSize is 1.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_json_r64_seq_gen")
	@SequenceGenerator(name = "ao_json_r64_seq_gen", sequenceName = "ao_json_r64_seq", allocationSize = 1)
	@Column(name = "jr64_id", nullable = false)
	private Long id;

	// Many payload rows may point at the same Prm. Under JPA's default eager fetch for ManyToOne,
	// loading a payload also loads its Prm, and a null jr64_prm_id leaves prm null.
	@ManyToOne
	@JoinColumn(name = "jr64_prm_id")
	private Prm prm;

	// A text column, so the JSON is stored whole.
	@Column(name = "jr64_payload", columnDefinition = "text")
	private String payload;

	// Null means the row still waits for processing; any value takes it off listJsonToProcess.
	@Column(name = "jr64_status")
	private String status;

	// Stored independently of status; the mapping enforces no link between the two.
	@Column(name = "jr64_treatment_code")
	private String treatmentCode;

	@Column(name = "jr64_created_at")
	private Date createdAt;

	@Column(name = "jr64_created_by")
	private String createdBy;

	@Column(name = "jr64_updated_at")
	private Date updatedAt;

	@Column(name = "jr64_updated_by")
	private String updatedBy;

	// Returns the id as Serializable per IEntity; null before persist.
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// True while no id has been generated, meaning the row is unsaved.
	public boolean isTransient() {
		return id == null;
	}

	public JsonR64() {
	}

	public Prm getPrm() {
		return prm;
	}

	public void setPrm(Prm prm) {
		this.prm = prm;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTreatmentCode() {
		return treatmentCode;
	}

	public void setTreatmentCode(String treatmentCode) {
		this.treatmentCode = treatmentCode;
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
