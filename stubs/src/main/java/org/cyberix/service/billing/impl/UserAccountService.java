// Stand-in for the billing platform's UserAccountService: only the members this project uses.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.UserAccount;
import org.cyberix.service.base.BusinessService;

@Stateless
public class UserAccountService extends BusinessService<UserAccount> {
}
