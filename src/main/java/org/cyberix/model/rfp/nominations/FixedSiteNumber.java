/*
 * Maps rows of ao_fixed_site_number, each linking one Poste to an integer site count with creation
 * and update audit fields. The link is a required many-to-one on afs_apo_id. The named query
 * reaches the linked Poste's name through that relation. Nothing in this class fills the audit
 * fields; callers set them before saving.
 */
package org.cyberix.model.rfp.nominations;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

/**
 * Fixed number of sites of one poste, found by the poste name.
 */
@Entity
@Table(name = "ao_fixed_site_number")
@NamedQueries({
	// f.poste.name walks the relation to Poste's apo_name, so the query joins the two tables.
	// Every row whose poste carries that name comes back, whether one or several.
	@NamedQuery(name = "FixedSiteNumber.findByPoste", query = "SELECT f FROM FixedSiteNumber f WHERE f.poste.name = :poste")
})
public class FixedSiteNumber implements IEntity {

	// nullable = false here only shapes generated DDL. The id stays null in memory until persist
	// assigns it from ao_fixed_site_number_seq, one value per insert.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_fixed_site_number_seq_gen")
	@SequenceGenerator(name = "ao_fixed_site_number_seq_gen", sequenceName = "ao_fixed_site_number_seq", allocationSize = 1)
	@Column(name = "afs_id", nullable = false)
	private Long id;

	// No cascade is declared, so the Poste must already be stored or persisted on its own before
	// this row is saved. The column is declared not null.
	@ManyToOne
	@JoinColumn(name = "afs_apo_id", nullable = false)
	private Poste poste;

	@Column(name = "afs_site_number")
	private Integer siteNumber;

	@Column(name = "afs_created_at")
	private Date createdAt;

	@Column(name = "afs_created_by")
	private String createdBy;

	@Column(name = "afs_updated_at")
	private Date updatedAt;

	@Column(name = "afs_updated_by")
	private String updatedBy;

	// Returns the Long id widened to Serializable as the IEntity method requires. Callers wanting
	// a Long must cast.
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// Null id means the row has not been persisted yet.
	public boolean isTransient() {
		return id == null;
	}

	public FixedSiteNumber() {
	}

	public Poste getPoste() {
		return poste;
	}

	public void setPoste(Poste poste) {
		this.poste = poste;
	}

	public Integer getSiteNumber() {
		return siteNumber;
	}

	public void setSiteNumber(Integer siteNumber) {
		this.siteNumber = siteNumber;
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
