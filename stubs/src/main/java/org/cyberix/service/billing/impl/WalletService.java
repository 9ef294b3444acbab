// Stand-in for the billing platform's WalletService (wallet instances): only the members this project uses.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.WalletInstance;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class WalletService extends PersistenceService<WalletInstance> {
}
