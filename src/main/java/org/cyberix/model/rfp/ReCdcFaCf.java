/*
 * Maps one re_cdc_fa_cf row: a date, a supplier string, a calendar string and a numeric value,
 * plus audit fields, all set through plain setters. The id comes from re_cdc_fa_cf_seq on persist.
 * getId is declared to return Serializable, so code holding this type gets no Long without a cast.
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
 * Load curve value at one date for one supplier and calendar.
 */
@Entity
@Table(name = "re_cdc_fa_cf")
public class ReCdcFaCf implements IEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "re_cdc_fa_cf_seq_gen")
	@SequenceGenerator(name = "re_cdc_fa_cf_seq_gen", sequenceName = "re_cdc_fa_cf_seq", allocationSize = 1)
	@Column(name = "rcf_id", nullable = false)
	private Long id;

	/**
	 * LocalDateTime keeps the time of day, so a lookup by date must also match the time part.
	 */
	@Column(name = "rcf_date")
	private LocalDateTime date;

	/**
	 * These are free strings, and no uniqueness over date, supplier and calendar is declared, so
	 * one key combination can occur more than once.
	 */
	@Column(name = "rcf_fournisseur")
	private String fournisseur;

	@Column(name = "rcf_calendar")
	private String calendar;

	/**
	 * Boxed Double, null when the column is empty; unboxing that null into a double throws
	 * NullPointerException.
	 */
	@Column(name = "rcf_cdc")
	private Double cdc;

	@Column(name = "rcf_created_at")
	private LocalDateTime createdAt;

	@Column(name = "rcf_created_by")
	private String createdBy;

	@Column(name = "rcf_updated_at")
	private LocalDateTime updatedAt;

	@Column(name = "rcf_updated_by")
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
	 * JPA requires this no-argument constructor to build instances when it loads rows.
	 */
	public ReCdcFaCf() {
	}

	public LocalDateTime getDate() {
		return date;
	}

	public void setDate(LocalDateTime date) {
		this.date = date;
	}

	public String getFournisseur() {
		return fournisseur;
	}

	public void setFournisseur(String fournisseur) {
		this.fournisseur = fournisseur;
	}

	public String getCalendar() {
		return calendar;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public Double getCdc() {
		return cdc;
	}

	public void setCdc(Double cdc) {
		this.cdc = cdc;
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
