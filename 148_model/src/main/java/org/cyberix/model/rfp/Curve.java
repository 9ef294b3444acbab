/*
 * Maps a row of ao_curve to a JPA entity holding its period, its type and optional step as raw
 * ids, a description, total and annual volumes, and audit columns. The type and step are stored as
 * Long ids and converted through CurveTypeEnum and StepEnum by paired getters and setters, so both
 * views read and write the same field. The curve owns a one-to-one BinaryCurve and is referenced
 * by many ControlCalculation rows, both mapped from the other side. Two named queries select
 * curves, one by type id and one by a prm reference and business step reached through LoadCurve.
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

@Entity
@Table(name = "ao_curve")
@NamedQueries({
        // The :curveType parameter is compared with curveTypeId, so it takes a Long id such as
        // CurveTypeEnum.CDC.getId(), which is 1, not the enum constant.
        @NamedQuery(name = "Curve.findByCurveType", query = "SELECT c FROM Curve c WHERE c.curveTypeId = :curveType"),
        @NamedQuery(name = "Curve.findHistoricalCurveByPrmRefAndBusinessStep", query = "select crv " +
                "    from LoadCurve loc " +
                "    left join Curve crv on crv.id = loc.curve.id " +
                "    left join Prm prm on prm.id = loc.prm.id where" +
                " loc.businessStep = :businessStep " +
                "    and prm.reference = :reference")
})
public class Curve implements IEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_curve_seq_gen")
    @SequenceGenerator(name = "ao_curve_seq_gen", sequenceName = "ao_curve_seq", allocationSize = 1)
    @Column(name = "crv_id")
    private Long id;

    @Column(name = "crv_start_date", nullable = false)
    private ZonedDateTime startDate;

    @Column(name = "crv_end_date", nullable = false)
    private ZonedDateTime endDate;

    @Column(name = "crv_cut_id", nullable = false)
    private Long curveTypeId;

    @Column(name = "crv_step_id")
    private Long stepId;

    @Column(name = "crv_description", nullable = false)
    private String description;

    // mappedBy puts the foreign key on BinaryCurve, so the link is saved only when that side's
    // curve field points back here. Cascade ALL makes persisting, merging or removing this curve
    // do the same to its binary curve.
    @OneToOne(mappedBy = "curve", cascade = CascadeType.ALL)
    private BinaryCurve binaryCurve;

    // Read-only side of the relation, loaded on first access. Adding a ControlCalculation here
    // neither persists it nor sets its curve, and setting that curve is what writes aca_crv_id.
    @OneToMany(mappedBy = "curve", fetch = FetchType.LAZY)
    private List<ControlCalculation> controlCalculations;

    // Both volumes start at 0, so a new curve meets the not-null columns even when no volume has
    // been computed.
    @Column(name = "crv_total_volume", nullable = false)
    private Double totalVolume = 0D;

    @Column(name = "crv_annual_volume", nullable = false)
    private Double annualVolume = 0D;

    // Unlike the billed entities, there is no default here, so callers must set createdAt before
    // persisting or the not-null column rejects the insert.
    @Column(name = "crv_created_at", nullable = false)
    private Date createdAt;

    @Column(name = "crv_created_by", nullable = false, length = 100)
    private String createdBy;

    @Column(name = "crv_updated_at")
    private Date updatedAt;

    @Column(name = "crv_updated_by", length = 100)
    private String updatedBy;


    public boolean isTransient() {
        return id == null;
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

    // Returns null when curveTypeId is null or matches no constant, because CurveTypeEnum.fromId
    // falls through in both cases.
    public CurveTypeEnum getCurveType() {
        return CurveTypeEnum.fromId(curveTypeId);
    }

    // Passing null throws a NullPointerException from the getId call.
    public void setCurveType(CurveTypeEnum curveType) {
        this.curveTypeId = curveType.getId();
    }

    public Long getStepId() {
        return stepId;
    }

    public void setStepId(Long stepId) {
        this.stepId = stepId;
    }

    public StepEnum getStep() {
        return StepEnum.fromId(stepId);
    }

    // As with setCurveType, a null step throws a NullPointerException, so setStepId(null) is the
    // only setter here that clears the optional step column.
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
