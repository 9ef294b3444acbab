/*
 * Maps rows of ao_sub_profile, each holding a sequence-generated id, a name and audit fields.
 * FixedDateValue and FixedPeriodValue keep a sub-profile only as text, not as a relation to this
 * entity, so any link between them rests on matching strings.
 */
package org.cyberix.model.rfp.nominations;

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
 * Named sub profile of the nominations, found by name.
 */
@Entity
@Table(name = "ao_sub_profile")
public class SubProfile implements IEntity {

	/**
	 * Drawn from ao_sub_profile_seq on persist, one value per insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_sub_profile_seq_gen")
	@SequenceGenerator(name = "ao_sub_profile_seq_gen", sequenceName = "ao_sub_profile_seq", allocationSize = 1)
	@Column(name = "asp_id", nullable = false)
	private Long id;

	/**
	 * No unique constraint is declared on asp_name, so a lookup by name may return more than one
	 * row.
	 */
	@Column(name = "asp_name")
	private String name;

	@Column(name = "asp_created_at")
	private Date createdAt;

	@Column(name = "asp_created_by")
	private String createdBy;

	@Column(name = "asp_updated_at")
	private Date updatedAt;

	@Column(name = "asp_updated_by")
	private String updatedBy;

	/**
	 * Returns the Long id as Serializable for IEntity.
	 */
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Null id marks a sub profile that has not been persisted.
	 */
	public boolean isTransient() {
		return id == null;
	}

	public SubProfile() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
