// Stand-in for the billing platform's e-reporting rate-total comparison (recorded against recomputed totals of one VAT rate): only the members this project uses.
package org.cyberix.service.ereporting;

import java.math.BigDecimal;

import org.cyberix.model.ereporting.EreportingCategoryCodeEnum;

public class RateTotalComparison {

    private final EreportingCategoryCodeEnum categoryCode;
    private final BigDecimal vatRate;
    private final boolean debitOption;
    private final BigDecimal recordedHtAmount;
    private final BigDecimal recordedVatAmount;
    private final Integer recordedTransactionCount;
    private final BigDecimal recomputedHtAmount;
    private final BigDecimal recomputedVatAmount;
    private final Integer recomputedTransactionCount;

    public RateTotalComparison(EreportingCategoryCodeEnum categoryCode, BigDecimal vatRate, boolean debitOption, BigDecimal recordedHtAmount,
            BigDecimal recordedVatAmount, Integer recordedTransactionCount, BigDecimal recomputedHtAmount, BigDecimal recomputedVatAmount,
            Integer recomputedTransactionCount) {
        this.categoryCode = categoryCode;
        this.vatRate = vatRate;
        this.debitOption = debitOption;
        this.recordedHtAmount = recordedHtAmount;
        this.recordedVatAmount = recordedVatAmount;
        this.recordedTransactionCount = recordedTransactionCount;
        this.recomputedHtAmount = recomputedHtAmount;
        this.recomputedVatAmount = recomputedVatAmount;
        this.recomputedTransactionCount = recomputedTransactionCount;
    }

    public EreportingCategoryCodeEnum getCategoryCode() {
        return categoryCode;
    }

    public BigDecimal getVatRate() {
        return vatRate;
    }

    public boolean isDebitOption() {
        return debitOption;
    }

    public BigDecimal getRecordedHtAmount() {
        return recordedHtAmount;
    }

    public BigDecimal getRecordedVatAmount() {
        return recordedVatAmount;
    }

    public Integer getRecordedTransactionCount() {
        return recordedTransactionCount;
    }

    public BigDecimal getRecomputedHtAmount() {
        return recomputedHtAmount;
    }

    public BigDecimal getRecomputedVatAmount() {
        return recomputedVatAmount;
    }

    public Integer getRecomputedTransactionCount() {
        return recomputedTransactionCount;
    }

    /** Same amounts and count, amounts compared by value. */
    public boolean isMatched() {
        return same(recordedHtAmount, recomputedHtAmount) && same(recordedVatAmount, recomputedVatAmount)
            && java.util.Objects.equals(recordedTransactionCount, recomputedTransactionCount);
    }

    private static boolean same(BigDecimal a, BigDecimal b) {
        return a == null ? b == null : b != null && a.compareTo(b) == 0;
    }
}
