/*
 * Maps rows of ao_go_origine, each a label with creation and update stamps, and declares the named
 * query that looks rows up by label. The id is drawn from ao_go_origine_seq on persist, so
 * isTransient turns false once the row is stored. The class leaves the audit fields to its
 * callers.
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
 * Lookup table of guarantee-of-origin origins, found by label.
 */
@Entity
@Table(name = "ao_go_origine")
@NamedQueries({
	// Compares :label for exact equality. Labels are not declared unique, so the query can return
	// several rows, and a null label matches none.
	@NamedQuery(name = "GoOrigine.findByLabel", query = "SELECT o FROM GoOrigine o WHERE o.label = :label")
})
public class GoOrigine implements IEntity {

	// One sequence value per insert, because allocationSize is 1.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_go_origine_seq_gen")
	@SequenceGenerator(name = "ao_go_origine_seq_gen", sequenceName = "ao_go_origine_seq", allocationSize = 1)
	@Column(name = "ago_id", nullable = false)
	private Long id;

	@Column(name = "ago_label")
	private String label;

	@Column(name = "ago_created_at")
	private Date createdAt;

	@Column(name = "ago_created_by")
	private String createdBy;

	@Column(name = "ago_updated_at")
	private Date updatedAt;

	@Column(name = "ago_updated_by")
	private String updatedBy;

	// Returns the id typed as Serializable for IEntity; null before persist.
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// True until the provider generates an id or one is set by hand.
	public boolean isTransient() {
		return id == null;
	}

	public GoOrigine() {
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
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
