package org.cyberix.type.terminal.action;

import org.cyberix.enumeration.TerminalActionType;

/**
 * Each implementation pairs an action type with the arithmetic that updates a subscription's
 * terminal count.
 */
public interface TerminalAction {

    /**
     * Calculate terminal number based on the type of action
     *
     * @param last     last terminal number
     * @param affected affected terminal number
     * @return result of terminal number
     */
    long computeTerminalsNumber(long last, long affected);

    /**
     * Get action type
     *
     * @return action type
     */
    TerminalActionType getType();
}
