/*
 * JPA entity for a curve in ao_curve: its date range, type and optional step, a description, total
 * and annual volumes, and audit fields. Type and step are stored as raw Long ids, while
 * getCurveType/getStep convert them through CurveTypeEnum.fromId and StepEnum.fromId and the enum
 * setters write the constant's getId(). A BinaryCurve is attached one-to-one with full cascade,
 * and ControlCalculation rows are loaded lazily. Named queries find curves by type id, by
 * description, or through LoadCurve by business step and Prm reference.
 */
package org.cyberix.model.rfp;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.cyberix.model.IEntity;

/**
 * findByCurveType compares the Long column, so its parameter must be an id rather than an enum;
 * findByDescription lowercases both sides of LIKE and uses the parameter as given, so wildcards
 * such as % must be in it; the historical query returns one curve per matching LoadCurve, with no
 * DISTINCT.
 */
@Entity
@Table(name = "ao_curve")
@NamedQueries({
    @NamedQuery(name = "Curve.findByCurveType", query = "SELECT c FROM Curve c WHERE c.curveTypeId = :curveType"),
	@NamedQuery(name = "Curve.findHistoricalCurveByPrmRefAndBusinessStep", query = "select crv "
			+ "    from LoadCurve loc "
			+ "    left join Curve crv on crv.id = loc.curve.id "
			+ "    left join Prm prm on prm.id = loc.prm.id "
			+ "where loc.businessStep = :businessStep "
			+ "    and prm.reference = :reference"),
    @NamedQuery(name = "Curve.findByDescription", query = "SELECT c FROM Curve c WHERE lower(c.description) like lower(:description)") })

public class Curve implements IEntity {

	// allocationSize 1 makes each insert draw the next ao_curve_seq value.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_curve_seq_gen")
	@SequenceGenerator(name = "ao_curve_seq_gen", sequenceName = "ao_curve_seq", allocationSize = 1)
	@Column(name = "crv_id")
	private Long id;

	@Column(name = "crv_start_date", nullable = false)
	private ZonedDateTime startDate;

	@Column(name = "crv_end_date", nullable = false)
	private ZonedDateTime endDate;

	// crv_cut_id is the curve type id and is not null, so curveTypeId or setCurveType must be set
	// before persisting.
	@Column(name = "crv_cut_id", nullable = false)
	private Long curveTypeId;

	@Column(name = "crv_step_id")
	private Long stepId;
	
	@Column(name = "crv_description", nullable = false)
	private String description;

	// mappedBy makes BinaryCurve hold the link, so its curve field must point back here for the
	// relation to be written; cascade ALL persists and removes it with this curve.
	@OneToOne(mappedBy = "curve", cascade = CascadeType.ALL)
	private BinaryCurve binaryCurve;

	// Lazily loaded and not cascaded, so these rows are saved separately and the list is filled
	// only when read inside an open persistence context.
	@OneToMany(mappedBy = "curve", fetch = FetchType.LAZY)
	private List<ControlCalculation> controlCalculations;

	@Column(name = "crv_total_volume")
	private Double totalVolume;

	@Column(name = "crv_annual_volume")
	private Double annualVolume;

	@Column(name = "crv_created_at", nullable = false)
	private Date createdAt;

	@Column(name = "crv_created_by", nullable = false, length = 100)
	private String createdBy;

	@Column(name = "crv_updated_at")
	private Date updatedAt;

	@Column(name = "crv_updated_by", length = 100)
	private String updatedBy;

	// True until an id is assigned, which happens when the entity is persisted and a sequence
	// value is drawn.
	public boolean isTransient() {
		return this.id == null;
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<ControlCalculation> getControlCalculations() {
		return controlCalculations;
	}

	public void setControlCalculations(List<ControlCalculation> controlCalculations) {
		this.controlCalculations = controlCalculations;
	}

	public Double getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(Double totalVolume) {
		this.totalVolume = totalVolume;
	}

	public Double getAnnualVolume() {
		return annualVolume;
	}

	public void setAnnualVolume(Double annualVolume) {
		this.annualVolume = annualVolume;
	}

	public ZonedDateTime getStartDate() {
		return startDate;
	}

	public void setStartDate(ZonedDateTime startDate) {
		this.startDate = startDate;
	}

	public ZonedDateTime getEndDate() {
		return endDate;
	}

	public void setEndDate(ZonedDateTime endDate) {
		this.endDate = endDate;
	}

	public Long getCurveTypeId() {
		return curveTypeId;
	}

	public void setCurveTypeId(Long curveTypeId) {
		this.curveTypeId = curveTypeId;
	}

	// Converts the stored id through CurveTypeEnum.fromId on each call.
	public CurveTypeEnum getCurveType() {
		return CurveTypeEnum.fromId(curveTypeId);
	}

	// Writes curveType.getId(); a null argument throws NullPointerException.
	public void setCurveType(CurveTypeEnum curveType) {
		this.curveTypeId = curveType.getId();
	}

	public Long getStepId() {
		return stepId;
	}

	public void setStepId(Long stepId) {
		this.stepId = stepId;
	}

	// Converts the stored step id through StepEnum.fromId on each call.
	public StepEnum getStep() {
		return StepEnum.fromId(stepId);
	}

	// Writes step.getId(); a null argument throws NullPointerException, so clear the step with
	// setStepId(null).
	public void setStep(StepEnum step) {
		this.stepId = step.getId();
	}

	public BinaryCurve getBinaryCurve() {
		return binaryCurve;
	}

	public void setBinaryCurve(BinaryCurve binaryCurve) {
		this.binaryCurve = binaryCurve;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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
