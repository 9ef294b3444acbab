/*
 * JPA entity for a row of the ao_status table, pairing one status label with audit fields that
 * record who created or last updated it and when. The key comes from the database sequence
 * ao_status_seq, and the label is stored as the enum constant's name. The named query
 * findAoStatusByLabel fetches rows whose label equals a given AoStatusEnum.
 */
package org.cyberix.model.rfp;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

@Entity
@Table(name = "ao_status")
@NamedQuery(name = "findAoStatusByLabel", query = "SELECT s FROM AoStatus s WHERE s.statusLabel = :statusLabel")
public class AoStatus implements IEntity {

	/**
	 * With allocationSize 1, each new row takes the next value of ao_status_seq, so stored ids
	 * follow the sequence one for one.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_status_seq_gen")
	@SequenceGenerator(name = "ao_status_seq_gen", sequenceName = "ao_status_seq", allocationSize=1)
	@Column(name = "stt_id")
	private Long statusId;
	
	/**
	 * EnumType.STRING writes the constant's name, e.g. TO_TREAT, so renaming a constant leaves
	 * existing rows unreadable as that value.
	 */
	@Column(name = "stt_label")
	@Enumerated(EnumType.STRING)
	private AoStatusEnum statusLabel;
	
	@Column(name = "stt_created_at")
	private LocalDateTime createdAt;

	@Column(name = "stt_created_by")
	private String createdBy;
	
	@Column(name = "stt_updated_at")
	private LocalDateTime updatedAt;
	
	
	@Column(name = "stt_updated_by")
	private String updatedBy;
	
	
	public AoStatus() {
		super();
	}


	/**
	 * Stores every argument as given; a non-null statusId gives an instance that already carries a
	 * key.
	 */
	public AoStatus(Long statusId, AoStatusEnum statusLabel, LocalDateTime createdAt, String createdBy,
			LocalDateTime updatedAt, String updatedBy) {
		super();
		this.statusId = statusId;
		this.statusLabel = statusLabel;
		this.createdAt = createdAt;
		this.createdBy = createdBy;
		this.updatedAt = updatedAt;
		this.updatedBy = updatedBy;
	}


	/**
	 * Returns the Long key typed as Serializable; it is null until the row has been assigned an
	 * id.
	 */
	@Override
	public Serializable getId() {
		return this.statusId;
	}


	/**
	 * Delegates to setStatusId, so both setters write the same key field.
	 */
	public void setId(Long id) {
		this.setStatusId(id);
	}


	public Long getStatusId() {
		return statusId;
	}


	public void setStatusId(Long statusId) {
		this.statusId = statusId;
	}


	public AoStatusEnum getStatusLabel() {
		return statusLabel;
	}


	public void setStatusLabel(AoStatusEnum statusName) {
		this.statusLabel = statusName;
	}


	public LocalDateTime getCreatedAt() {
		return createdAt;
	}


	public void setCreatedAt(LocalDateTime createdAt) {
		this.createdAt = createdAt;
	}


	public String getCreatedBy() {
		return createdBy;
	}


	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}


	public LocalDateTime getUpdatedAt() {
		return updatedAt;
	}


	public void setUpdatedAt(LocalDateTime updatedAt) {
		this.updatedAt = updatedAt;
	}


	public String getUpdatedBy() {
		return updatedBy;
	}


	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	
	public boolean isTransient() {
		return false;
	}

}
