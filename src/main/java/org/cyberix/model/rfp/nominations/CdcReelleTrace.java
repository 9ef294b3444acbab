/*
 * JPA entity for one row of ao_cdc_reelle_trace, linking a required Curve to a profil, date and
 * coefficient type together with fuj value, age and version, a step id and an average coefficient.
 * The step is stored as a raw Long, and getStep and setStep convert through StepEnum so callers
 * can work with the enum instead. Audit columns record creation on construction and leave update
 * fields to the caller. isTransient tells callers whether the row has been given a database id
 * yet.
 */
package org.cyberix.model.rfp.nominations;

import java.time.LocalDate;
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.IEntity;
import org.cyberix.model.rfp.Curve;
import org.cyberix.model.rfp.StepEnum;

/**
 * Courbe de charge réelle — trace par courbe / date / type de coefficient (table ao_cdc_reelle_trace).
 */
@Entity
@Table(name = "ao_cdc_reelle_trace")
public class CdcReelleTrace implements IEntity {

    /**
     * The id stays null until persist draws it from ao_cdc_reelle_trace_seq; allocationSize 1
     * fetches one sequence value per new row instead of reserving a block in memory.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ao_cdc_reelle_trace_seq_gen")
    @SequenceGenerator(name = "ao_cdc_reelle_trace_seq_gen", sequenceName = "ao_cdc_reelle_trace_seq", allocationSize = 1)
    @Column(name = "crt_id")
    private Long id;

    /**
     * Persisting, merging, refreshing or detaching a trace also acts on its Curve; removing a
     * trace leaves the Curve in place, since other rows may share it.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "crt_crv_id", nullable = false)
    private Curve curve;

    /**
     * Declared non-null with a 50-character limit, so profil must be filled before the row is
     * flushed.
     */
    @Column(name = "crt_profil", length = 50, nullable = false)
    private String profil;

    @Column(name = "crt_date", nullable = false)
    private LocalDate date;

    @Column(name = "crt_coeff_type", length = 10, nullable = false)
    private String coeffType;

    /**
     * The wrapper Double can hold null in Java, but the column is mapped as non-null, so a value
     * must be set before saving.
     */
    @Column(name = "crt_fuj_value", nullable = false)
    private Double fujValue;

    /**
     * fujAge and fujVersion are both capped at 3 characters by their column definitions.
     */
    @Column(name = "crt_fuj_age", length = 3, nullable = false)
    private String fujAge;

    @Column(name = "crt_fuj_version", length = 3, nullable = false)
    private String fujVersion;

    /** ID de l'étape, voir {@link StepEnum} */
    @Column(name = "crt_coeff_step_id", nullable = false)
    private Long coeffStepId;

    @Column(name = "crt_coeff_avg", nullable = false)
    private Double coeffAvg;

    @Column(name = "crt_created_by", length = 100, nullable = false)
    private String createdBy;

    /**
     * Starts at construction time, so a new trace has a creation timestamp even if no caller sets
     * one; loading a row replaces it with the stored value.
     */
    @Column(name = "crt_created_at", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt = new Date();

    /**
     * updatedBy and updatedAt are optional and stay null until a caller sets them; no code here
     * fills them.
     */
    @Column(name = "crt_updated_by", length = 100)
    private String updatedBy;

    @Column(name = "crt_updated_at")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    @Override
    public Long getId() { return id; }

    public void setId(Long id) { this.id = id; }

    public Curve getCurve() { return curve; }

    public void setCurve(Curve curve) { this.curve = curve; }

    public String getProfil() { return profil; }

    public void setProfil(String profil) { this.profil = profil; }

    public LocalDate getDate() { return date; }

    public void setDate(LocalDate date) { this.date = date; }

    public String getCoeffType() { return coeffType; }

    public void setCoeffType(String coeffType) { this.coeffType = coeffType; }

    public Double getFujValue() { return fujValue; }

    public void setFujValue(Double fujValue) { this.fujValue = fujValue; }

    public String getFujAge() { return fujAge; }

    public void setFujAge(String fujAge) { this.fujAge = fujAge; }

    public String getFujVersion() { return fujVersion; }

    public void setFujVersion(String fujVersion) { this.fujVersion = fujVersion; }

    public Long getCoeffStepId() { return coeffStepId; }

    public void setCoeffStepId(Long coeffStepId) { this.coeffStepId = coeffStepId; }

    /**
     * Worked out from coeffStepId on every call with no cached copy, so it always matches the
     * stored id.
     */
    public StepEnum getStep() { return StepEnum.fromId(coeffStepId); }

    /**
     * Overwrites coeffStepId with the enum's id; a null argument throws NullPointerException.
     */
    public void setStep(StepEnum step) { this.coeffStepId = step.getId(); }

    public Double getCoeffAvg() { return coeffAvg; }

    public void setCoeffAvg(Double coeffAvg) { this.coeffAvg = coeffAvg; }

    public String getCreatedBy() { return createdBy; }

    public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }

    public Date getCreatedAt() { return createdAt; }

    public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }

    public String getUpdatedBy() { return updatedBy; }

    public void setUpdatedBy(String updatedBy) { this.updatedBy = updatedBy; }

    public Date getUpdatedAt() { return updatedAt; }

    public void setUpdatedAt(Date updatedAt) { this.updatedAt = updatedAt; }

    /**
     * True only while id is null, for example on a new trace before persist; a manually set id
     * makes it false even if the row was never saved.
     */
    public boolean isTransient() {
        return id == null;
    }
}
