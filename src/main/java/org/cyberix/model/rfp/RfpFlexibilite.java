/*
 * Maps one row of table ao_rfp_flexibilite to a JPA entity tied to a single Rfp. It holds two
 * groups of settings: one with a flag, two percentages, an acceptance flag and a comment, and one
 * with a flag, a percentage and a comment. It also holds creation and update audit fields. The
 * class only holds state: callers fill it through setters or the constructor, persist it, and
 * fetch it again through the RfpFlexibilite.findByRfp named query.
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

/**
 * The findByRfp query compares the association itself, so the :rfp parameter must be bound to an
 * Rfp instance, not to its id.
 */
@Entity
@Table(name = "ao_rfp_flexibilite")
@NamedQueries (
		@NamedQuery(name = "RfpFlexibilite.findByRfp", query = "SELECT o FROM RfpFlexibilite o WHERE o.rfp = :rfp")
)
public class RfpFlexibilite implements IEntity {

	// With allocationSize = 1, the provider asks ao_rfp_flexibilite_seq for a new value on every
	// insert, so each id equals one sequence value.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_rfp_flexibilite_seq_gen")
	@SequenceGenerator(name = "ao_rfp_flexibilite_seq_gen", sequenceName = "ao_rfp_flexibilite_seq", allocationSize = 1)
	@Column(name = "arf_id", nullable = false)
	private Long id;

	// The @JoinColumn makes this entity the owner of the foreign key arf_rfp_id. Because that
	// column is not nullable, rfp must be set before flush or the insert fails.
	@OneToOne
	@JoinColumn(name = "arf_rfp_id", nullable = false)
	private Rfp rfp;

	// This flag and the other Boolean fields use wrappers, so each can be true, false or null.
	// Callers that unbox them must check for null first.
	@Column(name = "arf_flex_active")
	private Boolean flexActive;

	// Percentages are stored exactly as given, because nothing in this class checks their range:
	// 150.0 or -5.0 is accepted.
	@Column(name = "arf_part_energie_pct")
	private Double partEnergiePct;

	@Column(name = "arf_part_sites_pct")
	private Double partSitesPct;

	@Column(name = "arf_regie_accepte")
	private Boolean regieAccepte;

	@Column(name = "arf_flex_commentaire")
	private String flexCommentaire;

	@Column(name = "arf_tunnel_active")
	private Boolean tunnelActive;

	@Column(name = "arf_tunnel_pct")
	private Double tunnelPct;

	@Column(name = "arf_tunnel_commentaire")
	private String tunnelCommentaire;

	// createdAt and createdBy map to not-null columns and nothing here fills them, so the caller
	// sets both before the first persist. The update fields may stay null.
	@Column(name = "arf_created_at", nullable = false)
	private Date createdAt;

	@Column(name = "arf_created_by", nullable = false)
	@Size(max = 100)
	private String createdBy;

	@Column(name = "arf_updated_at")
	private Date updatedAt;

	@Column(name = "arf_updated_by")
	@Size(max = 100)
	private String updatedBy;

	// Returns the Long id typed as Serializable to meet IEntity, so callers must cast. On a new
	// instance it stays null until setId is called or persist generates a value.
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

	public RfpFlexibilite() {
	}

	// Copies each argument into its field without checks, so a null for a not-null column only
	// fails when the insert is flushed.
	public RfpFlexibilite(Long id, Rfp rfp, Boolean flexActive, Double partEnergiePct, Double partSitesPct, Boolean regieAccepte, String flexCommentaire, Double tunnelPct, String tunnelCommentaire, Date createdAt, String createdBy, Date updatedAt, String updatedBy) {
		this.id = id;
		this.rfp = rfp;
		this.flexActive = flexActive;
		this.partEnergiePct = partEnergiePct;
		this.partSitesPct = partSitesPct;
		this.regieAccepte = regieAccepte;
		this.flexCommentaire = flexCommentaire;
		this.tunnelPct = tunnelPct;
		this.tunnelCommentaire = tunnelCommentaire;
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

	public Boolean getFlexActive() {
		return flexActive;
	}

	public void setFlexActive(Boolean flexActive) {
		this.flexActive = flexActive;
	}

	public Double getPartEnergiePct() {
		return partEnergiePct;
	}

	public void setPartEnergiePct(Double partEnergiePct) {
		this.partEnergiePct = partEnergiePct;
	}

	public Double getPartSitesPct() {
		return partSitesPct;
	}

	public void setPartSitesPct(Double partSitesPct) {
		this.partSitesPct = partSitesPct;
	}

	public Boolean getRegieAccepte() {
		return regieAccepte;
	}

	public void setRegieAccepte(Boolean regieAccepte) {
		this.regieAccepte = regieAccepte;
	}

	public String getFlexCommentaire() {
		return flexCommentaire;
	}

	public void setFlexCommentaire(String flexCommentaire) {
		this.flexCommentaire = flexCommentaire;
	}

	public Boolean getTunnelActive() {
		return tunnelActive;
	}

	public void setTunnelActive(Boolean tunnelActive) {
		this.tunnelActive = tunnelActive;
	}

	public Double getTunnelPct() {
		return tunnelPct;
	}

	public void setTunnelPct(Double tunnelPct) {
		this.tunnelPct = tunnelPct;
	}

	public String getTunnelCommentaire() {
		return tunnelCommentaire;
	}

	public void setTunnelCommentaire(String tunnelCommentaire) {
		this.tunnelCommentaire = tunnelCommentaire;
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
