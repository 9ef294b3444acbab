/*
 * Maps rows of ao_fact_facturation_type, each holding a type string with creation and update
 * stamps, and declares the named query that selects rows by that type. The id is generated from
 * ao_fact_facturation_type_seq when the row is persisted, so isTransient is true only before then.
 * Audit values are set by whoever saves the entity, not here.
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
 * Lookup table of billing types, found by type.
 */
@Entity
@Table(name = "ao_fact_facturation_type")
@NamedQueries({
	// Tests :type for exact equality. The mapping allows duplicate types, so more than one row can
	// come back; a null parameter returns nothing.
	@NamedQuery(name = "FactFacturationType.findByType", query = "SELECT o FROM FactFacturationType o WHERE o.type = :type")
})
public class FactFacturationType implements IEntity {

	// Each new row takes exactly one sequence value, since allocationSize is 1.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_fact_facturation_type_seq_gen")
	@SequenceGenerator(name = "ao_fact_facturation_type_seq_gen", sequenceName = "ao_fact_facturation_type_seq", allocationSize = 1)
	@Column(name = "aft_id", nullable = false)
	private Long id;

	@Column(name = "aft_type")
	private String type;

	@Column(name = "aft_created_at")
	private Date createdAt;

	@Column(name = "aft_created_by")
	private String createdBy;

	@Column(name = "aft_updated_at")
	private Date updatedAt;

	@Column(name = "aft_updated_by")
	private String updatedBy;

	// Returns the id as Serializable per IEntity; callers cast to Long if needed.
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// True while id is null, meaning the row has not been inserted.
	public boolean isTransient() {
		return id == null;
	}

	public FactFacturationType() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
