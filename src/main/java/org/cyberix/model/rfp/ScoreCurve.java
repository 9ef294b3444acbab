/*
 * Maps one ao_score_curve row: a Curve, an output code string and a numeric value, with audit
 * stamps as java.util.Date. Its id comes from ao_score_curve_seq on persist. getId is typed
 * Serializable, so callers holding this type cast to reach the Long.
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
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

/**
 * Score of one curve for one evaluation test (output code).
 */
@Entity
@Table(name = "ao_score_curve")
public class ScoreCurve implements IEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_score_curve_seq_gen")
	@SequenceGenerator(name = "ao_score_curve_seq_gen", sequenceName = "ao_score_curve_seq", allocationSize = 1)
	@Column(name = "asc_id", nullable = false)
	private Long id;

	/**
	 * No cascade, so the Curve must already be persisted before this row is flushed. By the JPA
	 * default it loads eagerly along with each score. Many scores can share one Curve, and no
	 * uniqueness over curve and output code is declared.
	 */
	@ManyToOne
	@JoinColumn(name = "asc_crv_id")
	private Curve curve;

	/**
	 * Free string with no check against a fixed list.
	 */
	@Column(name = "asc_output_code")
	private String ascOutputCode;

	/**
	 * Boxed Double that may be null; unboxing a null into a double throws NullPointerException.
	 */
	@Column(name = "asc_value")
	private Double ascValue;

	@Column(name = "asc_created_at")
	private Date createdAt;

	@Column(name = "asc_created_by")
	private String createdBy;

	@Column(name = "asc_updated_at")
	private Date updatedAt;

	@Column(name = "asc_updated_by")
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

	public ScoreCurve() {
	}

	public Curve getCurve() {
		return curve;
	}

	public void setCurve(Curve curve) {
		this.curve = curve;
	}

	public String getAscOutputCode() {
		return ascOutputCode;
	}

	public void setAscOutputCode(String ascOutputCode) {
		this.ascOutputCode = ascOutputCode;
	}

	public Double getAscValue() {
		return ascValue;
	}

	public void setAscValue(Double ascValue) {
		this.ascValue = ascValue;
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
