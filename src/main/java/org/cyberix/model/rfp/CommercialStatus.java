/*
 * Maps rows of ao_commercial_status holding one status string each plus audit fields, and looks
 * them up by exact status with the named query CommercialStatus.findByStatus.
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
 * Lookup table of commercial statuses of an offer, found by status.
 */
@Entity
@Table(name = "ao_commercial_status")
@NamedQueries({
	// Plain equality, so a null status parameter matches no row, as comparison with null is never
	// true in SQL; no unique constraint is declared, so several rows may match.
	@NamedQuery(name = "CommercialStatus.findByStatus", query = "SELECT o FROM CommercialStatus o WHERE o.status = :status")
})
public class CommercialStatus implements IEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_commercial_status_seq_gen")
	@SequenceGenerator(name = "ao_commercial_status_seq_gen", sequenceName = "ao_commercial_status_seq", allocationSize = 1)
	@Column(name = "acs_id", nullable = false)
	private Long id;

	@Column(name = "acs_status")
	private String status;

	// Kept as a timestamp by Hibernate's default mapping of java.util.Date.
	@Column(name = "acs_created_at")
	private Date createdAt;

	@Column(name = "acs_created_by")
	private String createdBy;

	@Column(name = "acs_updated_at")
	private Date updatedAt;

	@Column(name = "acs_updated_by")
	private String updatedBy;

	// The Long id comes back typed as Serializable.
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// True until persist draws an id from ao_commercial_status_seq, one value per insert.
	public boolean isTransient() {
		return id == null;
	}

	// No-argument constructor that JPA uses when it builds loaded instances.
	public CommercialStatus() {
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
