package org.cyberix.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.SimulatedWalletOperation;
import org.cyberix.service.base.PersistenceService;

/**
 * Persistence of the simulated wallet operations (table billing_wallet_simulated_operation).
 */
@Stateless
public class SimulatedWalletOperationService extends PersistenceService<SimulatedWalletOperation> {

}
