/*
 * Queues R63 JSON payloads in ao_json_r63, with a status column that starts null. The named query
 * lists the rows whose status is still null, in id order. Writing any non-null status and saving
 * the row removes it from that list. The id is generated from ao_json_r63_seq on persist, and the
 * audit fields are left to callers.
 */
package org.cyberix.model.rfp;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

/**
 * An R63 JSON payload waiting to be processed (no status yet).
 */
@Entity
@Table(name = "ao_json_r63")
@NamedQueries({
	// Selection rests only on status IS NULL, so a row with any non-null status is skipped,
	// whatever the value. Ordering by id follows the order in which ids were drawn from the
	// sequence.
	@NamedQuery(name = "JsonR63.listJsonToProcess", query = "SELECT j FROM JsonR63 j WHERE j.status IS NULL ORDER BY j.id")
})
public class JsonR63 implements IEntity {

	// allocationSize 1 draws one sequence value per queued payload.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_json_r63_seq_gen")
	@SequenceGenerator(name = "ao_json_r63_seq_gen", sequenceName = "ao_json_r63_seq", allocationSize = 1)
	@Column(name = "jr63_id", nullable = false)
	private Long id;

	// A text column holds the full JSON without the default length limit.
	@Column(name = "jr63_payload", columnDefinition = "text")
	private String payload;

	// Null marks a pending row; the mapping places no limit on which strings may be stored.
	@Column(name = "jr63_status")
	private String status;

	@Column(name = "jr63_created_at")
	private Date createdAt;

	@Column(name = "jr63_created_by")
	private String createdBy;

	@Column(name = "jr63_updated_at")
	private Date updatedAt;

	@Column(name = "jr63_updated_by")
	private String updatedBy;

	// Returns the Long id typed as Serializable for IEntity; null before persist.
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// True until the row is inserted and receives its sequence id.
	public boolean isTransient() {
		return id == null;
	}

	public JsonR63() {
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
