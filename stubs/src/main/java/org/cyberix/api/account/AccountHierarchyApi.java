// Stand-in for the billing platform's AccountHierarchyApi: creates or updates a customer with its customer, billing and user accounts, all under the customer code.
package org.cyberix.api.account;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.api.BaseApi;
import org.cyberix.api.dto.account.AccountHierarchyDto;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.BillingCycleService;
import org.cyberix.service.billing.impl.UserAccountService;
import org.cyberix.service.crm.impl.CustomerService;
import org.cyberix.service.payments.impl.CustomerAccountService;

@Stateless
public class AccountHierarchyApi extends BaseApi {

    @Inject
    private CustomerService customerService;

    @Inject
    private CustomerAccountService customerAccountService;

    @Inject
    private BillingAccountService billingAccountService;

    @Inject
    private UserAccountService userAccountService;

    @Inject
    private SellerService sellerService;

    @Inject
    private BillingCycleService billingCycleService;

    public void createOrUpdate(AccountHierarchyDto postData) throws MissingParameterException, EntityDoesNotExistsException {
        if (postData.getCustomerCode() == null || postData.getCustomerCode().trim().isEmpty()) {
            throw new MissingParameterException("customerCode");
        }
        String code = postData.getCustomerCode();
        Seller seller = null;
        if (postData.getSellerCode() != null) {
            seller = sellerService.findByCode(postData.getSellerCode());
            if (seller == null) {
                throw new EntityDoesNotExistsException(Seller.class, postData.getSellerCode());
            }
        }
        BillingCycle billingCycle = null;
        if (postData.getBillingCycleCode() != null) {
            billingCycle = billingCycleService.findByCode(postData.getBillingCycleCode());
            if (billingCycle == null) {
                throw new EntityDoesNotExistsException(BillingCycle.class, postData.getBillingCycleCode());
            }
        }

        Customer customer = customerService.findByCode(code);
        boolean newCustomer = customer == null;
        if (newCustomer) {
            customer = new Customer();
            customer.setCode(code);
        }
        if (postData.getLastName() != null) {
            customer.setDescription(postData.getLastName());
        }
        if (seller != null) {
            customer.setSeller(seller);
        }
        if (newCustomer) {
            customerService.create(customer);
        } else {
            customer = customerService.update(customer);
        }

        CustomerAccount customerAccount = customerAccountService.findByCode(code);
        if (customerAccount == null) {
            customerAccount = new CustomerAccount();
            customerAccount.setCode(code);
            customerAccount.setCustomer(customer);
            customerAccount.setDescription(customer.getDescription());
            customerAccountService.create(customerAccount);
        }

        BillingAccount billingAccount = billingAccountService.findByCode(code);
        boolean newBillingAccount = billingAccount == null;
        if (newBillingAccount) {
            billingAccount = new BillingAccount();
            billingAccount.setCode(code);
            billingAccount.setCustomerAccount(customerAccount);
            billingAccount.setDescription(customer.getDescription());
        }
        if (billingCycle != null) {
            billingAccount.setBillingCycle(billingCycle);
        }
        if (seller != null) {
            billingAccount.setSeller(seller);
        }
        if (newBillingAccount) {
            billingAccountService.create(billingAccount);
        } else {
            billingAccount = billingAccountService.update(billingAccount);
        }

        UserAccount userAccount = userAccountService.findByCode(code);
        if (userAccount == null) {
            userAccount = new UserAccount();
            userAccount.setCode(code);
            userAccount.setBillingAccount(billingAccount);
            userAccount.setDescription(customer.getDescription());
            userAccountService.create(userAccount);
        }
    }
}
