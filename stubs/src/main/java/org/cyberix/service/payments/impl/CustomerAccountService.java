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
}
