// Stand-in for the billing platform's BillingAccountService: only the members this project uses.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.service.base.BusinessService;

@Stateless
public class BillingAccountService extends BusinessService<BillingAccount> {

    public java.util.List<BillingAccount> listByCustomerAccount(org.cyberix.model.payments.CustomerAccount customerAccount) {
        return getEntityManager()
            .createQuery("select b from BillingAccount b where b.customerAccount = :customerAccount", BillingAccount.class)
            .setParameter("customerAccount", customerAccount).getResultList();
    }
}
