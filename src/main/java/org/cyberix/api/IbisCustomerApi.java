package org.cyberix.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.crm.Customer;
import org.cyberix.service.crm.impl.CustomerService;

/**
 * API for customer related operations
 *
 */
@Stateless
@DeclareRoles("roleTunnelSouscription")
public class IbisCustomerApi extends BaseApi{

    @Inject
    private CustomerService customerService;
    
    /**
     * Check if a customer with the given email exists.
     * 
     * @param email customer email .
     * @return true if there's an email and a customer matching it.
     */
    @RolesAllowed("roleTunnelSouscription")
    public boolean checkCustomer(String email) {
        // Blank email returns false without listing customers.
        if(StringUtils.isBlank(email)) {
            return false;
        }
        // The filter matches the email exactly through the contact information of the customer.
        Map<String, Object> filter = new HashMap<>();
        filter.put("contactInformation.email", email); 
        // All matching customers are loaded just to test existence; one match is enough for true.
        List<Customer> customers = customerService.list(new PaginationConfiguration(filter));
        if(customers != null && !customers.isEmpty()) {
            return true;
        }else {
            return false;
        }
    }
}
