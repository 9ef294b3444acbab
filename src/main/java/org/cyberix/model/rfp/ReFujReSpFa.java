/*
 * Maps one re_fuj_re_sp_fa row: a date, a profil string, a four string and a numeric value, with
 * audit stamps. Ids come from re_fuj_re_sp_fa_seq on persist. getId returns Serializable, so
 * holders of this type must cast to reach the Long.
 */
package org.cyberix.model.rfp;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

/**
 * FUJ value at one date for one sub profile and supplier code.
 */
@Entity
@Table(name = "re_fuj_re_sp_fa")
public class ReFujReSpFa implements IEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "re_fuj_re_sp_fa_seq_gen")
	@SequenceGenerator(name = "re_fuj_re_sp_fa_seq_gen", sequenceName = "re_fuj_re_sp_fa_seq", allocationSize = 1)
	@Column(name = "rfj_id", nullable = false)
	private Long id;

	/**
	 * Keeps both date and time, so an equality lookup on it must match the time part too.
	 */
	@Column(name = "rfj_date")
	private LocalDateTime date;

	/**
	 * profil and four are free strings, and no key over date, profil and four is declared, so one
	 * combination can occur more than once.
	 */
	@Column(name = "rfj_profil")
	private String profil;

	@Column(name = "rfj_four")
	private String four;

	/**
	 * Boxed Double: null when the column is empty, and unboxing that null throws
	 * NullPointerException.
	 */
	@Column(name = "rfj_fuj")
	private Double fuj;

	@Column(name = "rfj_created_at")
	private LocalDateTime createdAt;

	@Column(name = "rfj_created_by")
	private String createdBy;

	@Column(name = "rfj_updated_at")
	private LocalDateTime updatedAt;

	@Column(name = "rfj_updated_by")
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

	/**
	 * Public no-argument constructor that JPA needs to create instances when it reads rows.
	 */
	public ReFujReSpFa() {
	}

	public LocalDateTime getDate() {
		return date;
	}

	public void setDate(LocalDateTime date) {
		this.date = date;
	}

	public String getProfil() {
		return profil;
	}

	public void setProfil(String profil) {
		this.profil = profil;
	}

	public String getFour() {
		return four;
	}

	public void setFour(String four) {
		this.four = four;
	}

	public Double getFuj() {
		return fuj;
	}

	public void setFuj(Double fuj) {
		this.fuj = fuj;
	}

	public LocalDateTime getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(LocalDateTime createdAt) {
		this.createdAt = createdAt;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public LocalDateTime getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(LocalDateTime updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}
}
