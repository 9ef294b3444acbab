// Stand-in for the billing platform's e-reporting audit service: reconciles what a generated period recorded with its stored per-rate totals.
package org.cyberix.service.ereporting;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.ereporting.EreportingPeriod;
import org.cyberix.model.ereporting.EreportingPeriodRateTotal;
import org.cyberix.model.ereporting.EreportingPeriodStatusEnum;

@Stateless
public class EreportingAuditService {

    /**
     * For a generated period: the transaction count recorded on the period against the sum of its rate totals, and for each
     * (category, VAT rate, debit option) the first stored total against the sum of all stored totals of that key.
     */
    public ProvenanceReconciliation reconcileProvenance(EreportingPeriod period) throws BusinessException {
        if (period.getStatus() != EreportingPeriodStatusEnum.GENERATED && period.getStatus() != EreportingPeriodStatusEnum.AVAILABLE) {
            throw new BusinessException("The e-reporting period " + period.getId() + " is " + period.getStatus() + ": only a generated period can be reconciled");
        }
        ProvenanceReconciliation reconciliation = new ProvenanceReconciliation();
        reconciliation.setSellerCode(period.getSeller() != null ? period.getSeller().getCode() : null);
        reconciliation.setFluxCode(period.getFluxCode());
        reconciliation.setRegime(period.getRegime());
        reconciliation.setPeriodStart(period.getPeriodStart());
        reconciliation.setPeriodEnd(period.getPeriodEnd());
        reconciliation.setGeneratedFilePath(period.getGeneratedFilePath());
        reconciliation.setGeneratedAt(period.getAuditable() != null ? period.getAuditable().getUpdated() : null);
        reconciliation.setRecordedTransactionCount(period.getTransactionCount());

        Map<List<Object>, EreportingPeriodRateTotal> recorded = new LinkedHashMap<>();
        Map<List<Object>, BigDecimal[]> recomputed = new LinkedHashMap<>();
        Map<List<Object>, Integer> recomputedCounts = new LinkedHashMap<>();
        int totalCount = 0;
        if (period.getRateTotals() != null) {
            for (EreportingPeriodRateTotal total : period.getRateTotals()) {
                List<Object> key = java.util.Arrays.asList(total.getCategoryCode(), total.getVatRate() == null ? null : total.getVatRate().stripTrailingZeros(),
                    Boolean.TRUE.equals(total.getDebitOption()));
                recorded.putIfAbsent(key, total);
                BigDecimal[] sums = recomputed.computeIfAbsent(key, k -> new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO });
                sums[0] = sums[0].add(Objects.requireNonNullElse(total.getHtAmount(), BigDecimal.ZERO));
                sums[1] = sums[1].add(Objects.requireNonNullElse(total.getVatAmount(), BigDecimal.ZERO));
                int count = Objects.requireNonNullElse(total.getTransactionCount(), 0);
                recomputedCounts.merge(key, count, Integer::sum);
                totalCount += count;
            }
        }
        reconciliation.setRecomputedTransactionCount(totalCount);
        for (Map.Entry<List<Object>, EreportingPeriodRateTotal> entry : recorded.entrySet()) {
            EreportingPeriodRateTotal total = entry.getValue();
            BigDecimal[] sums = recomputed.get(entry.getKey());
            reconciliation.getComparisons().add(new RateTotalComparison(total.getCategoryCode(), total.getVatRate(), Boolean.TRUE.equals(total.getDebitOption()),
                total.getHtAmount(), total.getVatAmount(), total.getTransactionCount(), sums[0], sums[1], recomputedCounts.get(entry.getKey())));
        }
        return reconciliation;
    }
}
