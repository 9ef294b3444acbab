/*
 * Maps one row of ao_rfp_garantie_origine to a JPA entity that links an Rfp to three optional
 * reference entities, GoApplicationValue, GoTechnologie and GoOrigine. It also stores a percentage
 * and creation and update audit fields. Callers fill it through setters or the all-fields
 * constructor and persist it with its Rfp set. They read it back per Rfp through the
 * RfpGarantieOrigine.findByRfp named query.
 */
package org.cyberix.model.rfp;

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
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.Size;

import org.cyberix.model.IEntity;

/**
 * The :rfp parameter of findByRfp is compared with the association, so it takes an Rfp instance
 * rather than an id.
 */
@Entity
@Table(name = "ao_rfp_garantie_origine")
@NamedQueries (
		@NamedQuery(name = "RfpGarantieOrigine.findByRfp", query = "SELECT o FROM RfpGarantieOrigine o WHERE o.rfp = :rfp")
)
public class RfpGarantieOrigine implements IEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_garantie_origine_seq_gen")
	@SequenceGenerator(name = "ao_rfp_garantie_origine_seq_gen", sequenceName = "ao_rfp_garantie_origine_seq", allocationSize = 1)
	@Column(name = "arg_id", nullable = false)
	private Long id;

	// This entity is the owning side of the one-to-one link. arg_rfp_id is not nullable, so rfp
	// must be set before flush.
	@OneToOne
	@JoinColumn(name = "arg_rfp_id", nullable = false)
	private Rfp rfp;

	// The three many-to-one join columns are nullable, so any of them may be null, and many rows
	// may point at the same reference row. No cascade is declared, so referenced entities must
	// already be persisted.
	@ManyToOne
	@JoinColumn(name = "arg_application_id")
	private GoApplicationValue application;

	@ManyToOne
	@JoinColumn(name = "arg_technologie_id")
	private GoTechnologie technologie;

	@ManyToOne
	@JoinColumn(name = "arg_origine_id")
	private GoOrigine origine;

	// The value is stored as given with no range check, so 120.0 passes. A null leaves the column
	// empty.
	@Column(name = "arg_part_conso_pct")
	private Double partConsoPct;

	// The audit columns are not nullable and nothing here sets them, so the caller supplies
	// createdAt and createdBy before the first persist.
	@Column(name = "arg_created_at", nullable = false)
	private Date createdAt;

	@Column(name = "arg_created_by", nullable = false)
	@Size(max = 100)
	private String createdBy;

	@Column(name = "arg_updated_at")
	private Date updatedAt;

	@Column(name = "arg_updated_by")
	@Size(max = 100)
	private String updatedBy;

	// Exposes the Long id as Serializable for IEntity. It stays null on a new instance until it is
	// set or generated on persist.
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isTransient() {
		return false;
	}

	public RfpGarantieOrigine() {
	}

	// Copies each argument into its field unchecked, so a missing rfp or audit value only fails at
	// flush.
	public RfpGarantieOrigine(Long id, Rfp rfp, GoApplicationValue application, GoTechnologie technologie, GoOrigine origine, Double partConsoPct, Date createdAt, String createdBy, Date updatedAt, String updatedBy) {
		this.id = id;
		this.rfp = rfp;
		this.application = application;
		this.technologie = technologie;
		this.origine = origine;
		this.partConsoPct = partConsoPct;
		this.createdAt = createdAt;
		this.createdBy = createdBy;
		this.updatedAt = updatedAt;
		this.updatedBy = updatedBy;
	}

	public Rfp getRfp() {
		return rfp;
	}

	public void setRfp(Rfp rfp) {
		this.rfp = rfp;
	}

	public GoApplicationValue getApplication() {
		return application;
	}

	public void setApplication(GoApplicationValue application) {
		this.application = application;
	}

	public GoTechnologie getTechnologie() {
		return technologie;
	}

	public void setTechnologie(GoTechnologie technologie) {
		this.technologie = technologie;
	}

	public GoOrigine getOrigine() {
		return origine;
	}

	public void setOrigine(GoOrigine origine) {
		this.origine = origine;
	}

	public Double getPartConsoPct() {
		return partConsoPct;
	}

	public void setPartConsoPct(Double partConsoPct) {
		this.partConsoPct = partConsoPct;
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
