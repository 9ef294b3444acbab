/*
 * Runs a native SQL query for account operations of one customer account. It keeps only operations
 * with matching status I, a positive unmatched amount and a code in the given list. Operations
 * referenced by an ACTIVE payment plan header are left out. Results come back oldest transaction
 * date first and are mapped onto AccountOperation. The query uses the entity manager of the
 * injected AccountOperationService.
 */
package org.cyberix.service.payments.impl;

import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.MatchingStatusEnum;
import org.cyberix.service.base.BaseService;

@Stateless
public class CustomAccountOperationService extends BaseService {

    @Inject
    private AccountOperationService accountOperationService;

    public List<AccountOperation> getEligibleAccountOperations(long customerAccountId, List<String> aoCodes) {
        // The codes list is bound to the IN clause. NOT EXISTS drops an operation as soon as any
        // linked plan header has status ACTIVE.
        return em().createNativeQuery("SELECT ao.* " +
                                                   "FROM ar_account_operation ao " +
                                                   "WHERE ao.customer_account_id = :customerAccountId " +
                                                   " AND ao.matching_status = :matchingStatus " +
                                                   "AND ao.un_matching_amount > 0 " +
                                                   " AND ao.code IN (:codes)  " +
                                                   "AND NOT EXISTS (SELECT 1 " +
                                                   "                  FROM ct_billing_payment_plan_header pph " +
                                                   "                  WHERE pph.account_operation_id = ao.id " +
                                                   "                    and pph.payment_plan_status = 'ACTIVE') " +
                                                   " ORDER BY ao.transaction_date ASC", AccountOperation.class)
                .setParameter("customerAccountId", customerAccountId)
                .setParameter("matchingStatus", MatchingStatusEnum.I.name())
                .setParameter("codes", aoCodes)
                .getResultList();
    }

    /**
     * The query runs in the persistence context of AccountOperationService.
     */
    private EntityManager em() {
        return accountOperationService.getEntityManager();
    }

}
