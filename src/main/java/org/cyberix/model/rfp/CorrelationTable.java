/*
 * Maps one row of ao_correlation_table, pairing a sub profile string with a meter reading type
 * string and adding creation and update stamps. The id stays null until the persistence provider
 * draws it from ao_correlation_table_seq on persist, so isTransient separates a new instance from
 * a stored one. Nothing in the class fills the four audit fields; whoever saves the entity must
 * set them.
 */
package org.cyberix.model.rfp;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

/**
 * Correlation between a sub profile and a meter reading type.
 */
@Entity
@Table(name = "ao_correlation_table")
public class CorrelationTable implements IEntity {

	/**
	 * With allocationSize 1, every insert fetches one value from the database sequence and no
	 * block of ids is cached in memory.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_correlation_table_seq_gen")
	@SequenceGenerator(name = "ao_correlation_table_seq_gen", sequenceName = "ao_correlation_table_seq", allocationSize = 1)
	@Column(name = "act_id", nullable = false)
	private Long id;

	@Column(name = "act_sub_profile")
	private String subProfile;

	@Column(name = "act_meter_reading_type")
	private String meterReadingType;

	@Column(name = "act_created_at")
	private Date createdAt;

	@Column(name = "act_created_by")
	private String createdBy;

	@Column(name = "act_updated_at")
	private Date updatedAt;

	@Column(name = "act_updated_by")
	private String updatedBy;

	/**
	 * Hands back the Long id typed as Serializable for IEntity, so callers wanting a Long must
	 * cast; it is null before the first persist.
	 */
	@Override
	public Serializable getId() {
		return id;
	}

	/**
	 * Setting an id by hand on a new instance makes isTransient return false even though no row
	 * exists yet.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * True only while id is null, which for a generated id means the entity has not been
	 * persisted.
	 */
	public boolean isTransient() {
		return id == null;
	}

	public CorrelationTable() {
	}

	public String getSubProfile() {
		return subProfile;
	}

	public void setSubProfile(String subProfile) {
		this.subProfile = subProfile;
	}

	public String getMeterReadingType() {
		return meterReadingType;
	}

	public void setMeterReadingType(String meterReadingType) {
		this.meterReadingType = meterReadingType;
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
