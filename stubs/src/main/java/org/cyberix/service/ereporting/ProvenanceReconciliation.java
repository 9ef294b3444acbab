// Stand-in for the billing platform's e-reporting provenance reconciliation result of a period: only the members this project uses.
package org.cyberix.service.ereporting;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ProvenanceReconciliation {

    private String sellerCode;
    private String fluxCode;
    private String regime;
    private Date periodStart;
    private Date periodEnd;
    private Integer recordedTransactionCount;
    private Integer recomputedTransactionCount;
    private String generatedFilePath;
    private Date generatedAt;
    private final List<RateTotalComparison> comparisons = new ArrayList<>();

    public String getSellerCode() {
        return sellerCode;
    }

    public void setSellerCode(String sellerCode) {
        this.sellerCode = sellerCode;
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

    public Integer getRecordedTransactionCount() {
        return recordedTransactionCount;
    }

    public void setRecordedTransactionCount(Integer recordedTransactionCount) {
        this.recordedTransactionCount = recordedTransactionCount;
    }

    public Integer getRecomputedTransactionCount() {
        return recomputedTransactionCount;
    }

    public void setRecomputedTransactionCount(Integer recomputedTransactionCount) {
        this.recomputedTransactionCount = recomputedTransactionCount;
    }

    public String getGeneratedFilePath() {
        return generatedFilePath;
    }

    public void setGeneratedFilePath(String generatedFilePath) {
        this.generatedFilePath = generatedFilePath;
    }

    public Date getGeneratedAt() {
        return generatedAt;
    }

    public void setGeneratedAt(Date generatedAt) {
        this.generatedAt = generatedAt;
    }

    public List<RateTotalComparison> getComparisons() {
        return comparisons;
    }

    /** Reconciled when the transaction counts agree and every rate total matches. */
    public boolean isReconciled() {
        return Objects.equals(recordedTransactionCount, recomputedTransactionCount) && comparisons.stream().allMatch(RateTotalComparison::isMatched);
    }
}
