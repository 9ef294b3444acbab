package com.obroto.service.paymentmethod;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.service.base.BaseService;
import org.cyberix.service.payments.impl.PaymentMethodService;

/**
 * Builds mandate references of the form customerCode + "-M-" + sequence, the sequence being one
 * more than the number of direct debit payment methods already using that prefix.
 */
@Stateless
public class CustomCustomerAccountService extends BaseService {
    private static final String M = "-M-";
    private static final String GET_LAST_RUM_HQL = "SELECT COUNT(p) FROM DDPaymentMethod p WHERE p.mandateIdentification LIKE :rum";

    @Inject
    private PaymentMethodService paymentMethodService;

    public String getNextRUM(String customerCode) {
        // Counts matches rather than reading the highest suffix, so for customer "C1" with two
        // mandates "C1-M-1" and "C1-M-2" the next value is "C1-M-3".
        Long rumFilteredCount = em()
                .createQuery(GET_LAST_RUM_HQL, Long.class)
                .setParameter("rum", customerCode + M + "%")
                .getSingleResult();

        // A COUNT query returns zero rather than no row, but a null result still falls back to
        // zero so the first reference ends in 1.
        long lastRumSeq = rumFilteredCount != null ? rumFilteredCount.longValue() : 0L;

        // The count is narrowed to int before adding one, so the suffix is an int value.
        return customerCode + M + ((int) lastRumSeq + 1);
    }

    /**
     * @return EntityManager of the payment method service
     */
    private EntityManager em() {
        // Queries run through the payment method service's entity manager, so they share its
        // persistence context.
        return paymentMethodService.getEntityManager();
    }

}
