/*
 * Maps one e-reporting period of a seller to the ereporting_period table, with ids taken one at a
 * time from ereporting_period_seq. Scalar columns hold the flux code, regime, date range, status,
 * transaction count, file path and failure details. Two lazy child lists hold the rate totals and
 * the history entries. Rate totals are linked by their own foreign key and cascade fully with the
 * period, while histories are linked through the ereporting_period_and_history join table. Adding
 * children through addRateTotal and addPeriodHistory skips nulls and sets the rate-total
 * back-reference.
 */
package org.cyberix.model.ereporting;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.cyberix.model.AuditableEntity;
import org.cyberix.model.admin.Seller;

/**
 * One e-reporting period of a seller, with its rate totals and history.
 */
@Entity
@Table(name = "ereporting_period")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "ereporting_period_seq"),
        @Parameter(name = "increment_size", value = "1") })
public class EreportingPeriod extends AuditableEntity {

    private static final long serialVersionUID = 4567890123456789012L;

    // Lazy, so the seller loads only when first accessed inside an open session; the column is
    // nullable.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "seller_id")
    private Seller seller;

    // Required and at most 20 characters, so flushing a period with a null flux code fails at the
    // database.
    @Column(name = "flux_code", length = 20, nullable = false)
    private String fluxCode;

    @Column(name = "regime", length = 50)
    private String regime;

    @Column(name = "period_start")
    private Date periodStart;

    @Column(name = "period_end")
    private Date periodEnd;

    // Stored as the constant's name, so renaming a constant in EreportingPeriodStatusEnum leaves
    // existing rows that no longer match any constant.
    @Enumerated(EnumType.STRING)
    @Column(name = "status", length = 20, nullable = false)
    private EreportingPeriodStatusEnum status;

    @Column(name = "transaction_count")
    private Integer transactionCount;

    @Column(name = "generated_file_path", length = 500)
    private String generatedFilePath;

    // Unbounded text column, so long diagnostics fit without truncation, unlike the 500-character
    // generatedFilePath.
    @Column(name = "error_diagnostics", columnDefinition = "text")
    private String errorDiagnostics;

    // Set together with errorDiagnostics: the generation stage the last failed attempt stopped at.
    @Enumerated(EnumType.STRING)
    @Column(name = "error_stage", length = 30)
    private EreportingGenerationStageEnum errorStage;

    // The child's ereporting_period_id column owns this link. With CascadeType.ALL and
    // orphanRemoval, persisting or deleting the period does the same to its totals, and a total
    // removed from this list is deleted.
    @OneToMany(mappedBy = "ereportingPeriod", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    private List<EreportingPeriodRateTotal> rateTotals = new ArrayList<>();

    // Linked through the join table rather than a column on the history. Removing an entry from
    // this list deletes that history row, but with no cascade set, a new history is not persisted
    // through this list.
    @OneToMany(fetch = FetchType.LAZY, orphanRemoval = true)
    @JoinTable(name = "ereporting_period_and_history", joinColumns = @JoinColumn(name = "ereportingperiod_id"), inverseJoinColumns = @JoinColumn(name = "history_id"))
    private List<EreportingPeriodHistory> periodHistories = new ArrayList<>();

    public Seller getSeller() {
        return seller;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    public String getFluxCode() {
        return fluxCode;
    }

    public void setFluxCode(String fluxCode) {
        this.fluxCode = fluxCode;
    }

    public String getRegime() {
        return regime;
    }

    public void setRegime(String regime) {
        this.regime = regime;
    }

    public Date getPeriodStart() {
        return periodStart;
    }

    public void setPeriodStart(Date periodStart) {
        this.periodStart = periodStart;
    }

    public Date getPeriodEnd() {
        return periodEnd;
    }

    public void setPeriodEnd(Date periodEnd) {
        this.periodEnd = periodEnd;
    }

    public EreportingPeriodStatusEnum getStatus() {
        return status;
    }

    public void setStatus(EreportingPeriodStatusEnum status) {
        this.status = status;
    }

    public Integer getTransactionCount() {
        return transactionCount;
    }

    public void setTransactionCount(Integer transactionCount) {
        this.transactionCount = transactionCount;
    }

    public String getGeneratedFilePath() {
        return generatedFilePath;
    }

    public void setGeneratedFilePath(String generatedFilePath) {
        this.generatedFilePath = generatedFilePath;
    }

    public String getErrorDiagnostics() {
        return errorDiagnostics;
    }

    public void setErrorDiagnostics(String errorDiagnostics) {
        this.errorDiagnostics = errorDiagnostics;
    }

    public EreportingGenerationStageEnum getErrorStage() {
        return errorStage;
    }

    public void setErrorStage(EreportingGenerationStageEnum errorStage) {
        this.errorStage = errorStage;
    }

    public List<EreportingPeriodRateTotal> getRateTotals() {
        return rateTotals;
    }

    public void setRateTotals(List<EreportingPeriodRateTotal> rateTotals) {
        this.rateTotals = rateTotals;
    }

    // Also sets the back-reference, because the total's not-null ereporting_period_id is written
    // from that field and not from this list. A null argument is ignored.
    public void addRateTotal(EreportingPeriodRateTotal rateTotal) {
        if (rateTotal != null) {
            rateTotals.add(rateTotal);
            rateTotal.setEreportingPeriod(this);
        }
    }

    public List<EreportingPeriodHistory> getPeriodHistories() {
        return periodHistories;
    }

    public void setPeriodHistories(List<EreportingPeriodHistory> periodHistories) {
        this.periodHistories = periodHistories;
    }

    // Null is ignored, and no back-reference is set, since the join table rows come from this list
    // alone.
    public void addPeriodHistory(EreportingPeriodHistory history) {
        if (history != null) {
            periodHistories.add(history);
        }
    }
}
