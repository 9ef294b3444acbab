/*
 * Stores the bytes of a curve in ao_binary_curve, joined to the Curve through bcr_crv_id, and
 * finds that row for a curve id with the named query BinaryCurve.findByCurveId.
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

import org.cyberix.model.IEntity;

/**
 * Binary content of one Curve: the values packed as bytes, owning the one-to-one link to the curve.
 */
@Entity
@Table(name = "ao_binary_curve")
@NamedQueries({
	// Compares the curve's id through the join column; the query returns every matching row, or
	// none if the curve has no binary content.
	@NamedQuery(name = "BinaryCurve.findByCurveId", query = "SELECT b FROM BinaryCurve b WHERE b.curve.id = :curveId")
})
public class BinaryCurve implements IEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_binary_curve_seq_gen")
	@SequenceGenerator(name = "ao_binary_curve_seq_gen", sequenceName = "ao_binary_curve_seq", allocationSize = 1)
	@Column(name = "bcr_id", nullable = false)
	private Long id;

	// One-to-one defaults to eager fetching, so the Curve is loaded with its bytes.
	@OneToOne
	@JoinColumn(name = "bcr_crv_id")
	private Curve curve;

	// Without Lob, the byte array is read and written whole with the row.
	@Column(name = "bcr_data")
	private byte[] data;

	// Without Temporal, Hibernate maps java.util.Date as a timestamp.
	@Column(name = "bcr_created_at")
	private Date createdAt;

	@Column(name = "bcr_created_by")
	private String createdBy;

	@Column(name = "bcr_updated_at")
	private Date updatedAt;

	@Column(name = "bcr_updated_by")
	private String updatedBy;

	// Returns the Long id typed as Serializable; callers that need a Long must cast it.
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

	// JPA needs a no-argument constructor to build loaded instances.
	public BinaryCurve() {
	}

	public Curve getCurve() {
		return curve;
	}

	public void setCurve(Curve curve) {
		this.curve = curve;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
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
