/*
 * Maps one ao_sub_profile_coefficient row, a coefficient name and its numeric value, with audit
 * stamps as java.util.Date. The id is drawn from ao_sub_profile_coefficient_seq on persist. The
 * class holds no reference to a sub profile: only the name, the value and the audit fields are
 * mapped.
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
 * Named coefficient of a sub profile, used to split a base reading into temporal classes.
 */
@Entity
@Table(name = "ao_sub_profile_coefficient")
public class SubProfileCoefficient implements IEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_sub_profile_coefficient_seq_gen")
	@SequenceGenerator(name = "ao_sub_profile_coefficient_seq_gen", sequenceName = "ao_sub_profile_coefficient_seq", allocationSize = 1)
	@Column(name = "spc_id", nullable = false)
	private Long id;

	/**
	 * Free string, and no uniqueness is declared, so two rows may carry the same name.
	 */
	@Column(name = "spc_coefficient_name")
	private String coefficientName;

	/**
	 * Boxed Double, null if the column is empty, and unboxing it for arithmetic then throws
	 * NullPointerException.
	 */
	@Column(name = "spc_coefficient_value")
	private Double coefficientValue;

	@Column(name = "spc_created_at")
	private Date createdAt;

	@Column(name = "spc_created_by")
	private String createdBy;

	@Column(name = "spc_updated_at")
	private Date updatedAt;

	@Column(name = "spc_updated_by")
	private String updatedBy;

	/**
	 * Typed Serializable, so holders of this type need a cast to use the Long id.
	 */
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isTransient() {
		return id == null;
	}

	/**
	 * Public no-argument constructor that JPA requires for loading rows.
	 */
	public SubProfileCoefficient() {
	}

	public String getCoefficientName() {
		return coefficientName;
	}

	public void setCoefficientName(String coefficientName) {
		this.coefficientName = coefficientName;
	}

	public Double getCoefficientValue() {
		return coefficientValue;
	}

	public void setCoefficientValue(Double coefficientValue) {
		this.coefficientValue = coefficientValue;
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
