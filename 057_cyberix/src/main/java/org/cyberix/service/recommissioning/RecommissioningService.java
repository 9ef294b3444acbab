package org.cyberix.service.recommissioning;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.model.Terminal;
import org.cyberix.service.terminal.TerminalService;

@Stateless
public class RecommissioningService {

    @Inject
    private TerminalService terminalService;

    /**
     * Re-commission a terminal (set decommissioning date to null)
     * @param terminal terminal to re-commission
     */
    public void recommissionTerminal(Terminal terminal) {
        // A null decommissioning date is what marks the terminal as commissioned again; the change
        // is persisted through the terminal service update.
        terminal.setDecommissioningDate(null);
        terminalService.update(terminal);
    }
}
