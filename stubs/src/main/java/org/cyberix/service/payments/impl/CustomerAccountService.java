// Stand-in for the billing platform's CustomerAccountService: only the members this project uses.
package org.cyberix.service.payments.impl;

import org.cyberix.model.payments.DDPaymentMethod;
import org.cyberix.model.payments.PaymentMethodEnum;
import org.cyberix.model.payments.PaymentMethod;
import org.cyberix.model.payments.AccountOperation;
import javax.ejb.Stateless;

import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.service.base.BusinessService;

@Stateless
public class CustomerAccountService extends BusinessService<CustomerAccount> {

    /**
     * The enabled payment method of the operation's customer account of the given kind (direct debit:
     * a DDPaymentMethod), preferred first; null when it has none.
     */
    public PaymentMethod getPreferredPaymentMethod(AccountOperation accountOperation, PaymentMethodEnum paymentMethodEnum) {
        if (accountOperation.getCustomerAccount() == null || paymentMethodEnum != PaymentMethodEnum.DIRECTDEBIT) {
            return null;
        }
        return getEntityManager()
            .createQuery("SELECT pm FROM DDPaymentMethod pm WHERE pm.customerAccount = :ca AND pm.disabled = false ORDER BY pm.preferred DESC, pm.id", PaymentMethod.class)
            .setParameter("ca", accountOperation.getCustomerAccount()).setMaxResults(1).getResultList().stream().findFirst().orElse(null);
    }

    /** Debits less credits of the customer account's open operations (litigation included), due up to the date when one is given. */
    public java.math.BigDecimal customerAccountBalanceDue(CustomerAccount customerAccount, java.util.Date toDate) {
        return balance(customerAccount, toDate, java.util.Arrays.asList(org.cyberix.model.payments.MatchingStatusEnum.O,
            org.cyberix.model.payments.MatchingStatusEnum.P, org.cyberix.model.payments.MatchingStatusEnum.I));
    }

    /** Debits less credits of the customer account's open operations out of litigation, due up to the date when one is given. */
    public java.math.BigDecimal customerAccountBalanceDueWithoutLitigation(CustomerAccount customerAccount, java.util.Date toDate) {
        return balance(customerAccount, toDate, java.util.Arrays.asList(org.cyberix.model.payments.MatchingStatusEnum.O,
            org.cyberix.model.payments.MatchingStatusEnum.P));
    }

    private java.math.BigDecimal balance(CustomerAccount customerAccount, java.util.Date toDate, java.util.List<org.cyberix.model.payments.MatchingStatusEnum> statuses) {
        java.math.BigDecimal balance = java.math.BigDecimal.ZERO;
        for (org.cyberix.model.payments.OperationCategoryEnum category : org.cyberix.model.payments.OperationCategoryEnum.values()) {
            javax.persistence.TypedQuery<java.math.BigDecimal> query = getEntityManager().createQuery(
                "SELECT SUM(ao.unMatchingAmount) FROM AccountOperation ao WHERE ao.customerAccount = :ca AND ao.transactionCategory = :category"
                    + " AND ao.matchingStatus IN :statuses" + (toDate != null ? " AND ao.dueDate <= :toDate" : ""), java.math.BigDecimal.class)
                .setParameter("ca", customerAccount).setParameter("category", category).setParameter("statuses", statuses);
            if (toDate != null) {
                query.setParameter("toDate", toDate);
            }
            java.math.BigDecimal sum = query.getSingleResult();
            if (sum != null) {
                balance = category == org.cyberix.model.payments.OperationCategoryEnum.DEBIT ? balance.add(sum) : balance.subtract(sum);
            }
        }
        return balance;
    }
}
