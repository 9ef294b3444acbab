/*
 * Maps rows of ao_curve_evaluation_parameter, each holding a test code with creation and update
 * stamps, and declares the named query that fetches them by that code. The id comes from
 * ao_curve_evaluation_parameter_seq when the entity is persisted, so isTransient is true only
 * until then. Nothing in the class sets createdAt, createdBy, updatedAt or updatedBy.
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
 * Parameter of one curve evaluation test, found by its test code.
 */
@Entity
@Table(name = "ao_curve_evaluation_parameter")
@NamedQueries({
	// The bound :testCode is tested for exact equality. Nothing in the mapping makes test codes
	// unique, so the query can return several rows. It returns none when no row has the code, and
	// also when the parameter is null, because SQL equality with null matches nothing.
	@NamedQuery(name = "CurveEvaluationParameter.findByTestCode", query = "SELECT c FROM CurveEvaluationParameter c WHERE c.testCode = :testCode")
})
public class CurveEvaluationParameter implements IEntity {

	// allocationSize 1 draws one sequence value per inserted row, so no ids are held in memory
	// between inserts.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_curve_evaluation_parameter_seq_gen")
	@SequenceGenerator(name = "ao_curve_evaluation_parameter_seq_gen", sequenceName = "ao_curve_evaluation_parameter_seq", allocationSize = 1)
	@Column(name = "cep_id", nullable = false)
	private Long id;

	@Column(name = "cep_test_code")
	private String testCode;

	@Column(name = "cep_created_at")
	private Date createdAt;

	@Column(name = "cep_created_by")
	private String createdBy;

	@Column(name = "cep_updated_at")
	private Date updatedAt;

	@Column(name = "cep_updated_by")
	private String updatedBy;

	// The Long id is returned as Serializable to match IEntity and is null until persisted.
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// Reports whether the generated id is still missing, that is, whether the row has not yet been
	// inserted.
	public boolean isTransient() {
		return id == null;
	}

	public CurveEvaluationParameter() {
	}

	public String getTestCode() {
		return testCode;
	}

	public void setTestCode(String testCode) {
		this.testCode = testCode;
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
