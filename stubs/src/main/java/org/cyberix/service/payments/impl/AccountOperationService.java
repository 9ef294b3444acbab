// Stand-in for the billing platform's AccountOperationService: only the members this project uses.
package org.cyberix.service.payments.impl;

import javax.ejb.Stateless;

import org.cyberix.model.payments.AccountOperation;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class AccountOperationService extends PersistenceService<AccountOperation> {
}
