/*
 * Maps one re_tcal_grd row holding only a date and audit fields, with its id drawn from
 * re_tcal_grd_seq on persist. getId is declared as Serializable, so callers using this type cast
 * to Long. The audit fields are plain LocalDateTime and String values that nothing here sets
 * automatically.
 */
package org.cyberix.model.rfp;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

/**
 * Distributor calendar row of one date.
 */
@Entity
@Table(name = "re_tcal_grd")
public class ReTcalGrd implements IEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "re_tcal_grd_seq_gen")
	@SequenceGenerator(name = "re_tcal_grd_seq_gen", sequenceName = "re_tcal_grd_seq", allocationSize = 1)
	@Column(name = "rtg_id", nullable = false)
	private Long id;

	/**
	 * This is the only business column. It holds a date and a time, and no uniqueness is declared,
	 * so the same date may be stored twice.
	 */
	@Column(name = "rtg_date")
	private LocalDateTime date;

	@Column(name = "rtg_created_at")
	private LocalDateTime createdAt;

	@Column(name = "rtg_created_by")
	private String createdBy;

	@Column(name = "rtg_updated_at")
	private LocalDateTime updatedAt;

	@Column(name = "rtg_updated_by")
	private String updatedBy;

	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * True until the first persist assigns an id.
	 */
	public boolean isTransient() {
		return id == null;
	}

	/**
	 * No-argument constructor that JPA uses when it builds instances from rows.
	 */
	public ReTcalGrd() {
	}

	public LocalDateTime getDate() {
		return date;
	}

	public void setDate(LocalDateTime date) {
		this.date = date;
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
}
