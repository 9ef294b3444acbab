/*
 * Maps rows of ao_poste, each holding a sequence-generated id, a name and audit fields.
 * FixedSiteNumber points to a Poste through afs_apo_id and finds its rows by this name. Holds no
 * logic beyond accessors and isTransient.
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
 * Named poste (delivery slot) of the nominations, found by name.
 */
@Entity
@Table(name = "ao_poste")
public class Poste implements IEntity {

	/**
	 * Assigned on persist from ao_poste_seq, one value per insert with allocationSize 1.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_poste_seq_gen")
	@SequenceGenerator(name = "ao_poste_seq_gen", sequenceName = "ao_poste_seq", allocationSize = 1)
	@Column(name = "apo_id", nullable = false)
	private Long id;

	/**
	 * FixedSiteNumber.findByPoste compares against this column. Changing a name therefore changes
	 * which site numbers that query returns for the old and new names.
	 */
	@Column(name = "apo_name")
	private String name;

	@Column(name = "apo_created_at")
	private Date createdAt;

	@Column(name = "apo_created_by")
	private String createdBy;

	@Column(name = "apo_updated_at")
	private Date updatedAt;

	@Column(name = "apo_updated_by")
	private String updatedBy;

	/**
	 * Returns the Long id widened to Serializable.
	 */
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Null id means the poste is not yet stored.
	 */
	public boolean isTransient() {
		return id == null;
	}

	public Poste() {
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
