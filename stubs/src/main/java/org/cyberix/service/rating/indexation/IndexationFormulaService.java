// Stand-in for the billing platform's IndexationFormulaService (indexation formulas and their computation): only the members this project uses.
package org.cyberix.service.rating.indexation;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.cpq.contract.ContractItem;
import org.cyberix.model.rating.indexation.Indexation;
import org.cyberix.model.rating.indexation.IndexationFormula;
import org.cyberix.model.rating.indexation.IndexationFormulaComponent;
import org.cyberix.model.rating.indexation.IndexationFormulaStatusEnum;
import org.cyberix.model.rating.indexation.IndexationValue;
import org.cyberix.model.rating.indexation.IndexationValueStatusEnum;
import org.cyberix.service.base.BusinessService;

@Stateless
public class IndexationFormulaService extends BusinessService<IndexationFormula> {

    /** Publishes a draft formula that has at least one component. */
    public IndexationFormula publish(IndexationFormula formula) throws BusinessException {
        if (formula.getStatus() != null && formula.getStatus() != IndexationFormulaStatusEnum.DRAFT) {
            throw new BusinessException("Only a draft indexation formula can be published; formula " + formula.getCode() + " is " + formula.getStatus());
        }
        if (formula.getComponents() == null || formula.getComponents().isEmpty()) {
            throw new BusinessException("The indexation formula " + formula.getCode() + " has no component");
        }
        formula.setStatus(IndexationFormulaStatusEnum.PUBLISHED);
        return update(formula);
    }

    /** Closes the formula; a formula in use is closed only when forced. */
    public IndexationFormula close(IndexationFormula formula, boolean force) throws BusinessException {
        if (formula.getStatus() == IndexationFormulaStatusEnum.CLOSED) {
            throw new BusinessException("Indexation formula " + formula.getCode() + " is already closed");
        }
        if (formula.getStatus() == IndexationFormulaStatusEnum.IN_USE && !force) {
            throw new BusinessException("Indexation formula " + formula.getCode() + " is in use: closing it must be forced");
        }
        formula.setStatus(IndexationFormulaStatusEnum.CLOSED);
        return update(formula);
    }

    /**
     * Adjustment factor = invariant + sum of factor x (index value at the value date / index value at the reference date),
     * rounded as the formula says. Only published index values are read unless unpublished ones are allowed.
     */
    public ComputeResult computeFormulaValue(IndexationFormula formula, Date referenceDate, Date valueDate, boolean allowUnpublishedValues)
            throws BusinessException {
        if (referenceDate == null || valueDate == null) {
            throw new BusinessException("Both the indexation reference date and the indexation value date are required");
        }
        ComputeResult result = new ComputeResult();
        result.formulaId = formula.getId();
        result.formulaCode = formula.getCode();
        result.roundingMode = formula.getRoundingMode();
        result.roundingPrecision = formula.getRoundingPrecision();
        result.referenceDate = referenceDate;
        result.targetDate = valueDate;
        BigDecimal value = formula.getInvariant() != null ? formula.getInvariant() : BigDecimal.ZERO;
        if (formula.getComponents() != null) {
            for (IndexationFormulaComponent component : formula.getComponents()) {
                Indexation indexation = component.getIndexation();
                IndexationValue reference = findValue(indexation, referenceDate, allowUnpublishedValues);
                IndexationValue current = findValue(indexation, valueDate, allowUnpublishedValues);
                if (reference == null || current == null) {
                    throw new BusinessException("No value of indexation " + indexation.getCode() + " at " + (reference == null ? referenceDate : valueDate));
                }
                if (reference.getValue() == null || reference.getValue().signum() == 0) {
                    throw new BusinessException("The reference value of indexation " + indexation.getCode() + " is zero or empty");
                }
                result.usedUnpublishedIndex |= reference.getStatus() != IndexationValueStatusEnum.PUBLISHED
                        || current.getStatus() != IndexationValueStatusEnum.PUBLISHED;
                BigDecimal factor = component.getFactor() != null ? component.getFactor() : BigDecimal.ONE;
                value = value.add(factor.multiply(current.getValue().divide(reference.getValue(), MathContext.DECIMAL64)));
                result.resolvedReferenceDates.add(new ResolvedIndexDate(indexation, referenceDate));
                result.resolvedTargetDates.add(new ResolvedIndexDate(indexation, valueDate));
            }
        }
        if (formula.getRoundingPrecision() != null) {
            value = value.setScale(formula.getRoundingPrecision(), formula.getRoundingMode() != null ? formula.getRoundingMode() : RoundingMode.HALF_UP);
        }
        result.value = value;
        return result;
    }

    /** The stand-in keeps no link from a contract item to an indexation formula, so there is nothing to compute for one. */
    public ComputeResult computeFormulaFromContractItem(ContractItem contractItem, Date targetDate, boolean allowUnpublishedValues)
            throws BusinessException {
        throw new BusinessException("No indexation formula is linked to contract item " + contractItem.getCode());
    }

    private IndexationValue findValue(Indexation indexation, Date date, boolean allowUnpublishedValues) {
        List<IndexationValueStatusEnum> statuses = new ArrayList<>();
        statuses.add(IndexationValueStatusEnum.PUBLISHED);
        if (allowUnpublishedValues) {
            statuses.add(IndexationValueStatusEnum.DRAFT);
        }
        List<IndexationValue> values = getEntityManager()
            .createQuery("select v from IndexationValue v where v.indexation = :indexation and v.status in (:statuses)"
                    + " and (v.validity.from is null or v.validity.from <= :date) and (v.validity.to is null or v.validity.to > :date)"
                    + " order by v.status desc", IndexationValue.class)
            .setParameter("indexation", indexation).setParameter("statuses", statuses).setParameter("date", date)
            .getResultList();
        return values.isEmpty() ? null : values.get(0);
    }

    /** An index and the date its value was read at. */
    public static class ResolvedIndexDate {
        private final Indexation indexation;
        private final Date date;

        public ResolvedIndexDate(Indexation indexation, Date date) {
            this.indexation = indexation;
            this.date = date;
        }

        public Indexation getIndexation() {
            return indexation;
        }

        public Date getReferenceDate() {
            return date;
        }

        public Date getTargetDate() {
            return date;
        }
    }

    /** Result of a formula computation. */
    public static class ComputeResult {
        private BigDecimal value;
        private RoundingMode roundingMode;
        private Integer roundingPrecision;
        private Long formulaId;
        private String formulaCode;
        private boolean usedUnpublishedIndex;
        private Date referenceDate;
        private Date targetDate;
        private final List<ResolvedIndexDate> resolvedReferenceDates = new ArrayList<>();
        private final List<ResolvedIndexDate> resolvedTargetDates = new ArrayList<>();

        public BigDecimal getValue() {
            return value;
        }

        public RoundingMode getRoundingMode() {
            return roundingMode;
        }

        public Integer getRoundingPrecision() {
            return roundingPrecision;
        }

        public Long getFormulaId() {
            return formulaId;
        }

        public String getFormulaCode() {
            return formulaCode;
        }

        public boolean isUsedUnpublishedIndex() {
            return usedUnpublishedIndex;
        }

        public Date getReferenceDate() {
            return referenceDate;
        }

        public Date getTargetDate() {
            return targetDate;
        }

        public List<ResolvedIndexDate> getResolvedReferenceDates() {
            return resolvedReferenceDates;
        }

        public List<ResolvedIndexDate> getResolvedTargetDates() {
            return resolvedTargetDates;
        }
    }
}
