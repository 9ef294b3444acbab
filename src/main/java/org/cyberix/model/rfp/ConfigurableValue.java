/*
 * Maps dated rows of ao_configurable_value, each a code with start and end dates, an archived flag
 * and audit fields. The list query reads only rows not archived, and the archiveByCode query flags
 * every row of a code at once; rows inserted after that start unarchived and appear in the list.
 */
package org.cyberix.model.rfp;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

/**
 * Dated configuration value of the curve controls, found by code; archiving a code keeps its old rows out of the list.
 */
@Entity
@Table(name = "ao_configurable_value")
@NamedQueries({
	// archiveByCode is a bulk update run with executeUpdate in a transaction; it bypasses the
	// persistence context, so entities already loaded keep archived false until refreshed, and it
	// leaves the audit columns unchanged. With three rows of code A, it sets all three archived
	// and list stops returning them.
	@NamedQuery(name = "ConfigurableValue.list", query = "SELECT c FROM ConfigurableValue c WHERE c.archived = false"),
	@NamedQuery(name = "ConfigurableValue.archiveByCode", query = "UPDATE ConfigurableValue c SET c.archived = true WHERE c.code = :code")
})
public class ConfigurableValue implements IEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_configurable_value_seq_gen")
	@SequenceGenerator(name = "ao_configurable_value_seq_gen", sequenceName = "ao_configurable_value_seq", allocationSize = 1)
	@Column(name = "acv_id", nullable = false)
	private Long id;

	@Column(name = "acv_code")
	private String code;

	// Mapped as timestamps by default, since no Temporal annotation narrows them to dates.
	@Column(name = "acv_start_date")
	private Date startDate;

	@Column(name = "acv_end_date")
	private Date endDate;

	// A primitive boolean, so a new value starts unarchived and shows in the list query.
	@Column(name = "acv_archived")
	private boolean archived;

	@Column(name = "acv_created_at")
	private Date createdAt;

	@Column(name = "acv_created_by")
	private String createdBy;

	@Column(name = "acv_updated_at")
	private Date updatedAt;

	@Column(name = "acv_updated_by")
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

	public ConfigurableValue() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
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
