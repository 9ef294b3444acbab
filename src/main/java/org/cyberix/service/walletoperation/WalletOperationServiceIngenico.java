/*
 * Runs JPQL lookups of wallet operations for one subscription: one finds an operation by period
 * and code, the other finds the newest operation. SubscriptionServiceIngenico uses the newest
 * operation to check terminal periods. Both return null when nothing matches.
 */
package org.cyberix.service.walletoperation;

import javax.ejb.Stateless;
import javax.persistence.NoResultException;

import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class WalletOperationServiceIngenico extends PersistenceService<WalletOperation> {

    private static final String FIND_BY_SUBSCRIPTION_PERIOD_AND_CODE = "SELECT o FROM WalletOperation o " +
            "WHERE o.subscription=:subscription and o.parameter1=:period and o.code=:code";

    private static final String FIND_LAST_BY_SUBSCRIPTION = "SELECT o FROM WalletOperation o " +
            "WHERE o.subscription=:subscription order by o.operationDate desc";

    /**
     * The period is matched against parameter1. A missing row gives null, but two matching rows
     * make getSingleResult throw NonUniqueResultException, which is not caught.
     */
    public WalletOperation findBySubscriptionAndPeriodAndCode(Subscription subscription, String period, String code) {
        try {
            return getEntityManager().createQuery(FIND_BY_SUBSCRIPTION_PERIOD_AND_CODE, WalletOperation.class)
                    .setParameter("subscription", subscription)
                    .setParameter("period", period)
                    .setParameter("code", code)
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    public WalletOperation findLastWalletOperationBySubscription(Subscription subscription) {
        // The query sorts by operationDate descending and caps the result at one row, which gives
        // the newest operation. When there is no row, get(0) throws IndexOutOfBoundsException,
        // which is mapped to null.
        try {
            return getEntityManager().createQuery(FIND_LAST_BY_SUBSCRIPTION, WalletOperation.class)
                    .setParameter("subscription", subscription)
                    .setMaxResults(1)
                    .getResultList()
                    .get(0);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
}
