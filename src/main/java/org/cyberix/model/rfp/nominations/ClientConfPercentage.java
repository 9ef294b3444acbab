/*
 * Maps one ao_client_conf_percentage row, a Poste, a client string and a site percentage, with
 * audit stamps as java.util.Date. Ids come from ao_client_conf_percentage_seq on persist, and
 * getId is typed Serializable. The class only stores values: it neither checks the range nor
 * relates the percentages of different clients on one poste.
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
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

/**
 * Share of the sites (0 to 100) of one client on one poste.
 */
@Entity
@Table(name = "ao_client_conf_percentage")
public class ClientConfPercentage implements IEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_client_conf_percentage_seq_gen")
	@SequenceGenerator(name = "ao_client_conf_percentage_seq_gen", sequenceName = "ao_client_conf_percentage_seq", allocationSize = 1)
	@Column(name = "acp_id", nullable = false)
	private Long id;

	/**
	 * Required foreign key: nullable = false makes the column NOT NULL, and with no cascade the
	 * Poste must already be persisted before flush. By the JPA default for many-to-one, it is
	 * loaded eagerly.
	 */
	@ManyToOne
	@JoinColumn(name = "acp_apo_id", nullable = false)
	private Poste poste;

	/**
	 * Free string, and no uniqueness over poste and client is declared, so one client may have two
	 * rows on a poste.
	 */
	@Column(name = "acp_client")
	private String client;

	/**
	 * The setter stores any Double, including null or values outside 0 to 100; for example, 150.0
	 * is kept as given.
	 */
	@Column(name = "acp_pourcentage_site")
	private Double pourcentageSite;

	@Column(name = "acp_created_at")
	private Date createdAt;

	@Column(name = "acp_created_by")
	private String createdBy;

	@Column(name = "acp_updated_at")
	private Date updatedAt;

	@Column(name = "acp_updated_by")
	private String updatedBy;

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

	public ClientConfPercentage() {
	}

	public Poste getPoste() {
		return poste;
	}

	public void setPoste(Poste poste) {
		this.poste = poste;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public Double getPourcentageSite() {
		return pourcentageSite;
	}

	public void setPourcentageSite(Double pourcentageSite) {
		this.pourcentageSite = pourcentageSite;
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
