package com.obroto.service.paymentmethod;

import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.service.base.BaseService;
import org.cyberix.service.payments.impl.PaymentMethodService;

/**
 * Builds mandate references of the form customerCode + "-M-" + sequence, the sequence being one
 * more than the highest numeric suffix of direct debit payment methods already using that prefix.
 */
@Stateless
public class CustomCustomerAccountService extends BaseService {
    private static final String M = "-M-";
    private static final String GET_LAST_RUM_HQL = "SELECT p.mandateIdentification FROM DDPaymentMethod p WHERE p.mandateIdentification LIKE :rum";

    @Inject
    private PaymentMethodService paymentMethodService;

    public String getNextRUM(String customerCode) {
        // Reads the highest numeric suffix, so for customer "C1" with mandates "C1-M-1" and
        // "C1-M-2" the next value is "C1-M-3".
        String prefix = customerCode + M;
        List<String> rums = em()
                .createQuery(GET_LAST_RUM_HQL, String.class)
                .setParameter("rum", prefix + "%")
                .getResultList();

        // With no existing suffix the sequence stays at zero so the first reference ends in 1.
        long lastRumSeq = 0L;
        for (String rum : rums) {
            if (rum == null || rum.length() <= prefix.length()) {
                continue;
            }
            String suffix = rum.substring(prefix.length());
            if (suffix.matches("\\d{1,18}")) {
                lastRumSeq = Math.max(lastRumSeq, Long.parseLong(suffix));
            }
        }

        // The highest suffix is narrowed to int before adding one, so the suffix is an int value.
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
