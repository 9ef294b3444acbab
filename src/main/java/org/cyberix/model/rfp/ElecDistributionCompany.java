/*
 * Maps rows of ao_elec_distribution_company, each a company name with creation and update stamps,
 * and declares the named query that looks companies up by name. The id is drawn from
 * ao_elec_distribution_company_seq on persist, and isTransient reports whether that has happened
 * yet. The class fills none of the audit fields itself.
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
 * Electricity distribution company, found by name.
 */
@Entity
@Table(name = "ao_elec_distribution_company")
@NamedQueries({
	// Matches :name exactly. Names are not declared unique, so the result may hold several
	// companies; an absent or null name yields an empty result.
	@NamedQuery(name = "ElecDistributionCompany.findByName", query = "SELECT e FROM ElecDistributionCompany e WHERE e.name = :name")
})
public class ElecDistributionCompany implements IEntity {

	// allocationSize 1 means one sequence round trip per new company and no locally cached ids.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_elec_distribution_company_seq_gen")
	@SequenceGenerator(name = "ao_elec_distribution_company_seq_gen", sequenceName = "ao_elec_distribution_company_seq", allocationSize = 1)
	@Column(name = "edc_id", nullable = false)
	private Long id;

	@Column(name = "edc_name")
	private String name;

	@Column(name = "edc_created_at")
	private Date createdAt;

	@Column(name = "edc_created_by")
	private String createdBy;

	@Column(name = "edc_updated_at")
	private Date updatedAt;

	@Column(name = "edc_updated_by")
	private String updatedBy;

	// Returns the Long id typed as Serializable to satisfy IEntity; null before persist.
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// True until an id is generated on persist or assigned by setId.
	public boolean isTransient() {
		return id == null;
	}

	public ElecDistributionCompany() {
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
