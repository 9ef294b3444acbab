/*
 * Maps one row of ao_rfp_mandat to a JPA entity that stores a start date and an end date for one
 * Rfp, together with creation and update audit fields. Callers fill it through setters or the
 * all-fields constructor and persist it with its Rfp set. They find it again through the
 * RfpMandat.findByRfp named query, which takes an Rfp instance as its :rfp parameter.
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.Size;

import org.cyberix.model.IEntity;

@Entity
@Table(name = "ao_rfp_mandat")
@NamedQueries (
		@NamedQuery(name = "RfpMandat.findByRfp", query = "SELECT o FROM RfpMandat o WHERE o.rfp = :rfp")
)
public class RfpMandat implements IEntity {

	// With allocationSize = 1, each insert draws its own value from ao_rfp_mandat_seq, so ids
	// match that sequence one for one.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_mandat_seq_gen")
	@SequenceGenerator(name = "ao_rfp_mandat_seq_gen", sequenceName = "ao_rfp_mandat_seq", allocationSize = 1)
	@Column(name = "arm_id", nullable = false)
	private Long id;

	// This entity holds the foreign key arm_rfp_id. Because that column is not nullable, rfp must
	// be set before flush.
	@OneToOne
	@JoinColumn(name = "arm_rfp_id", nullable = false)
	private Rfp rfp;

	// Both dates map to not-null columns, so each must be set before persist. The class never
	// compares them, so an end date earlier than the start date is stored unchanged.
	@Column(name = "arm_mandat_date_debut", nullable = false)
	private Date mandatDateDebut;

	@Column(name = "arm_mandat_date_fin", nullable = false)
	private Date mandatDateFin;

	// createdAt and createdBy are also not nullable and nothing here fills them, so the caller
	// sets both.
	@Column(name = "arm_created_at", nullable = false)
	private Date createdAt;

	@Column(name = "arm_created_by", nullable = false)
	@Size(max = 100)
	private String createdBy;

	@Column(name = "arm_updated_at")
	private Date updatedAt;

	@Column(name = "arm_updated_by")
	@Size(max = 100)
	private String updatedBy;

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

	public RfpMandat() {
	}

	// Copies each argument as given, so null dates or audit values only fail when the insert is
	// flushed.
	public RfpMandat(Long id, Rfp rfp, Date mandatDateDebut, Date mandatDateFin, Date createdAt, String createdBy, Date updatedAt, String updatedBy) {
		this.id = id;
		this.rfp = rfp;
		this.mandatDateDebut = mandatDateDebut;
		this.mandatDateFin = mandatDateFin;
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

	public Date getMandatDateDebut() {
		return mandatDateDebut;
	}

	public void setMandatDateDebut(Date mandatDateDebut) {
		this.mandatDateDebut = mandatDateDebut;
	}

	public Date getMandatDateFin() {
		return mandatDateFin;
	}

	public void setMandatDateFin(Date mandatDateFin) {
		this.mandatDateFin = mandatDateFin;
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
