/*
 * Stateless persistence service for SimulatedOperation entities with no behaviour beyond
 * PersistenceService.
 */
package org.cyberix.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.SimulatedOperation;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class SimulatedOperationService extends PersistenceService<SimulatedOperation> {

}
