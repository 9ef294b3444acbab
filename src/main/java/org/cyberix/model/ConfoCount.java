/*
 * Maps rows of mv_obroto_conformite_valorisation_count as a read-only entity. Every column is
 * insertable = false and updatable = false, so Hibernate leaves them out of the INSERT and UPDATE
 * statements it generates, and setter changes never reach the table. Callers fetch rows in batches
 * of ids through the cacheable named query ConfoCount.findByIds.
 */
package org.cyberix.model;

import java.io.Serializable;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.QueryHint;
import javax.persistence.Table;

@Entity
@Cacheable
@Table(name = "mv_obroto_conformite_valorisation_count")
@NamedQueries({
	// Binds a collection to :ids and returns one entity per matching id. The
	// org.hibernate.cacheable hint lets Hibernate answer a repeat call with the same ids from its
	// query cache.
	@NamedQuery(
		name = "ConfoCount.findByIds",
		query = "select confoCount from ConfoCount confoCount where id in :ids",
		hints = @QueryHint(name = "org.hibernate.cacheable", value = "TRUE")
	)
})
public class ConfoCount implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@Id
	@Column(name = "id", insertable = false, updatable = false)
	Long id;
	@Column(name = "nb_date_debut", insertable = false, updatable = false)
	Long nbDateDebut;
	@Column(name = "nb_date_fin", insertable = false, updatable = false)
	Long nbDateFin;
	@Column(name = "nb_bloc", insertable = false, updatable = false)
	Long nbBloc;
	@Column(name = "edr_parameter_8", insertable = false, updatable = false)
	String edrParameter8;
	
	public ConfoCount() {
		
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getNbDateDebut() {
		return nbDateDebut;
	}

	public void setNbDateDebut(Long nbDateDebut) {
		this.nbDateDebut = nbDateDebut;
	}

	public Long getNbDateFin() {
		return nbDateFin;
	}

	public void setNbDateFin(Long nbDateFin) {
		this.nbDateFin = nbDateFin;
	}

	public Long getNbBloc() {
		return nbBloc;
	}

	public void setNbBloc(Long nbBloc) {
		this.nbBloc = nbBloc;
	}

	public String getEdrParameter8() {
		return edrParameter8;
	}

	public void setEdrParameter8(String edrParameter8) {
		this.edrParameter8 = edrParameter8;
	}
}
