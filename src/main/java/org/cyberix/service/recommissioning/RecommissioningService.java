/*
 * Recommissions a terminal by clearing its event date and saving it, and leaves its status as it
 * was.
 */
package org.cyberix.service.recommissioning;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.model.Terminal;
import org.cyberix.service.terminal.TerminalService;

@Stateless
public class RecommissioningService {

    @Inject
    private TerminalService terminalService;

    public void recommissionTerminal(Terminal terminal) {
        terminal.setEventDate(null);
        terminalService.update(terminal);
    }
}
