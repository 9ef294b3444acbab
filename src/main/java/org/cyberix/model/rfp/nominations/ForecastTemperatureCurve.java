/*
 * Maps rows of ao_forecast_temperature_curve, which tie a Curve to a model and sub-model code and
 * to the date the curve was generated. Audit fields for creation and update sit alongside. Every
 * persistence operation on this entity cascades to the linked Curve, so the curve's data is saved
 * and removed with it. The class itself holds no logic beyond accessors and the isTransient check.
 */
package org.cyberix.model.rfp.nominations;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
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
import org.cyberix.model.rfp.Curve;

/**
 * Forecast temperature curve of one model and sub model, generated at a given date; one row per (model, subModel).
 */
@Entity
@Table(name = "ao_forecast_temperature_curve")
public class ForecastTemperatureCurve implements IEntity {

	/**
	 * Filled on persist from ao_forecast_temperature_curve_seq, one value per insert because
	 * allocationSize is 1.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_forecast_temperature_curve_seq_gen")
	@SequenceGenerator(name = "ao_forecast_temperature_curve_seq_gen", sequenceName = "ao_forecast_temperature_curve_seq", allocationSize = 1)
	@Column(name = "ftc_id", nullable = false)
	private Long id;

	/**
	 * CascadeType.ALL covers persist, merge, remove, refresh and detach. Saving a new forecast
	 * with a new Curve inserts the curve too, and removing the forecast also removes its Curve.
	 */
	@ManyToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "ftc_crv_id", nullable = false)
	private Curve curve;

	/**
	 * length = 10 and nullable = false only shape generated DDL. Setters here accept any string,
	 * so the database enforces the limit, if at all.
	 */
	@Column(name = "ftc_model", length = 10, nullable = false)
	private String model;

	@Column(name = "ftc_sub_model", length = 10, nullable = false)
	private String subModel;

	/**
	 * Kept apart from createdAt: it records when the curve was produced, not when this row was
	 * written.
	 */
	@Column(name = "ftc_generated_at")
	private Date generatedAt;

	@Column(name = "ftc_created_at")
	private Date createdAt;

	@Column(name = "ftc_created_by")
	private String createdBy;

	@Column(name = "ftc_updated_at")
	private Date updatedAt;

	@Column(name = "ftc_updated_by")
	private String updatedBy;

	/**
	 * Widens the Long id to Serializable for IEntity.
	 */
	@Override
	public Serializable getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Null id marks an object not yet persisted.
	 */
	public boolean isTransient() {
		return id == null;
	}

	public ForecastTemperatureCurve() {
	}

	public Curve getCurve() {
		return curve;
	}

	public void setCurve(Curve curve) {
		this.curve = curve;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSubModel() {
		return subModel;
	}

	public void setSubModel(String subModel) {
		this.subModel = subModel;
	}

	public Date getGeneratedAt() {
		return generatedAt;
	}

	public void setGeneratedAt(Date generatedAt) {
		this.generatedAt = generatedAt;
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
