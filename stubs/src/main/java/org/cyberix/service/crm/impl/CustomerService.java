// Stand-in for the billing platform's CustomerService: only the members this project uses.
package org.cyberix.service.crm.impl;

import javax.ejb.Stateless;

import org.cyberix.model.crm.Customer;

@Stateless
public class CustomerService extends org.cyberix.service.base.BusinessService<Customer> {
}
