/*
 * Maps rows of ao_go_application_value, each holding a value string with creation and update
 * stamps, and declares the named query that finds rows by that value. The id comes from
 * ao_go_application_value_seq on persist, and isTransient is true until then. None of the audit
 * fields are filled by the class itself.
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
 * Lookup table of guarantee-of-origin application values, found by value.
 */
@Entity
@Table(name = "ao_go_application_value")
@NamedQueries({
	// Exact equality on :value. No uniqueness is declared, so several rows may match; a missing or
	// null value gives an empty list.
	@NamedQuery(name = "GoApplicationValue.findByValue", query = "SELECT o FROM GoApplicationValue o WHERE o.value = :value")
})
public class GoApplicationValue implements IEntity {

	// allocationSize 1 makes every insert fetch one fresh value from ao_go_application_value_seq.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_go_application_value_seq_gen")
	@SequenceGenerator(name = "ao_go_application_value_seq_gen", sequenceName = "ao_go_application_value_seq", allocationSize = 1)
	@Column(name = "aga_id", nullable = false)
	private Long id;

	@Column(name = "aga_value")
	private String value;

	@Column(name = "aga_created_at")
	private Date createdAt;

	@Column(name = "aga_created_by")
	private String createdBy;

	@Column(name = "aga_updated_at")
	private Date updatedAt;

	@Column(name = "aga_updated_by")
	private String updatedBy;

	// The Long id is returned as Serializable for IEntity and is null until the entity is
	// persisted.
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// Returns true only while no id has been assigned.
	public boolean isTransient() {
		return id == null;
	}

	public GoApplicationValue() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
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
