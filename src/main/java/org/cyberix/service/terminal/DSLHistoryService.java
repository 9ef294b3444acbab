package org.cyberix.service.terminal;

import javax.ejb.Stateless;

import org.cyberix.model.DSLTerminalHistory;
import org.cyberix.service.base.PersistenceService;

/**
 * Stores the history rows (swap, decommissioning, loss...) of terminals.
 */
@Stateless
public class DSLHistoryService extends PersistenceService<DSLTerminalHistory> {
}
