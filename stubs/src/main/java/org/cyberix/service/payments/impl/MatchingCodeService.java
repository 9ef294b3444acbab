// Stand-in for the billing platform's MatchingCodeService: matches account operations of one customer account (debits against credits).
package org.cyberix.service.payments.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.NoAllOperationUnmatchedException;
import org.cyberix.admin.exception.UnbalanceAmountException;
import org.cyberix.model.MatchingReturnObject;
import org.cyberix.model.PartialMatchingOccToSelect;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.MatchingCode;
import org.cyberix.model.payments.MatchingStatusEnum;
import org.cyberix.model.payments.MatchingTypeEnum;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class MatchingCodeService extends PersistenceService<MatchingCode> {

    /**
     * Matches the given operations: the smaller of the debit and credit totals is matched on both
     * sides, operations are matched in list order, and what remains is left partly matched (P).
     */
    public MatchingReturnObject matchOperations(Long customerAccountId, String customerAccountCode, List<Long> operationIds, Long operationIdForPartialMatching,
            MatchingTypeEnum matchingTypeEnum) throws BusinessException, NoAllOperationUnmatchedException, UnbalanceAmountException {
        List<AccountOperation> operations = new ArrayList<>();
        BigDecimal debit = BigDecimal.ZERO;
        BigDecimal credit = BigDecimal.ZERO;
        for (Long id : operationIds) {
            AccountOperation ao = getEntityManager().find(AccountOperation.class, id);
            if (ao == null) {
                continue;
            }
            if (ao.getMatchingStatus() == MatchingStatusEnum.L) {
                throw new NoAllOperationUnmatchedException("Account operation " + id + " is already matched");
            }
            operations.add(ao);
            if (ao.getTransactionCategory() == OperationCategoryEnum.DEBIT) {
                debit = debit.add(ao.getUnMatchingAmount());
            } else {
                credit = credit.add(ao.getUnMatchingAmount());
            }
        }
        BigDecimal remainingDebit = debit.min(credit);
        BigDecimal remainingCredit = remainingDebit;
        MatchingReturnObject result = new MatchingReturnObject();
        for (AccountOperation ao : operations) {
            boolean isDebit = ao.getTransactionCategory() == OperationCategoryEnum.DEBIT;
            BigDecimal available = isDebit ? remainingDebit : remainingCredit;
            BigDecimal matched = ao.getUnMatchingAmount().min(available);
            ao.setMatchingAmount(ao.getMatchingAmount() == null ? matched : ao.getMatchingAmount().add(matched));
            ao.setUnMatchingAmount(ao.getUnMatchingAmount().subtract(matched));
            ao.setMatchingStatus(ao.getUnMatchingAmount().signum() == 0 ? MatchingStatusEnum.L : matched.signum() == 0 ? MatchingStatusEnum.O : MatchingStatusEnum.P);
            if (isDebit) {
                remainingDebit = remainingDebit.subtract(matched);
            } else {
                remainingCredit = remainingCredit.subtract(matched);
            }
            PartialMatchingOccToSelect occ = new PartialMatchingOccToSelect();
            occ.setAccountOperation(ao);
            occ.setPartialMatchingAllowed(ao.getMatchingStatus() == MatchingStatusEnum.P);
            result.getPartialMatchingOcc().add(occ);
        }
        result.setOk(true);
        return result;
    }

    /** Reopens the operation: its whole amount becomes unmatched again. */
    public void unmatchingByAOid(Long aoId) throws BusinessException {
        AccountOperation ao = getEntityManager().find(AccountOperation.class, aoId);
        if (ao == null) {
            throw new BusinessException("Account operation " + aoId + " not found");
        }
        ao.setMatchingAmount(BigDecimal.ZERO);
        ao.setUnMatchingAmount(ao.getAmount());
        ao.setMatchingStatus(MatchingStatusEnum.O);
    }
}
