/*
 * Maps one ao_time_class row, a code and period string pair tied to an IxnebexContractualData
 * through a foreign key. Its id is drawn from ao_time_class_seq on persist, and getId is typed
 * Serializable. The audit stamps are java.util.Date values that nothing in the class fills.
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
 * Time class (code and period) of one IxnebexContractualData record, which owns the list.
 */
@Entity
@Table(name = "ao_time_class")
public class TimeClass implements IEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_time_class_seq_gen")
	@SequenceGenerator(name = "ao_time_class_seq_gen", sequenceName = "ao_time_class_seq", allocationSize = 1)
	@Column(name = "tcl_id", nullable = false)
	private Long id;

	/**
	 * The foreign key column is written from this field, since the many-to-one side owns the
	 * relation in JPA. Adding this object only to a collection on the other side, without calling
	 * setIxnebexContractualData, leaves the link unsaved. nullable = false marks the column NOT
	 * NULL, so the field must be set before insert. With no cascade, the referenced record must
	 * already be persisted.
	 */
	@ManyToOne
	@JoinColumn(name = "tcl_ecd_id", nullable = false)
	private IxnebexContractualData ixnebexContractualData;

	/**
	 * code and period are free strings, and no uniqueness per contractual record is declared.
	 */
	@Column(name = "tcl_code")
	private String code;

	@Column(name = "tcl_period")
	private String period;

	@Column(name = "tcl_created_at")
	private Date createdAt;

	@Column(name = "tcl_created_by")
	private String createdBy;

	@Column(name = "tcl_updated_at")
	private Date updatedAt;

	@Column(name = "tcl_updated_by")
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

	public TimeClass() {
	}

	public IxnebexContractualData getIxnebexContractualData() {
		return ixnebexContractualData;
	}

	public void setIxnebexContractualData(IxnebexContractualData ixnebexContractualData) {
		this.ixnebexContractualData = ixnebexContractualData;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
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
