/*
 * Subtracts the affected terminals from the last count, so 5 and 2 give 3. There is no floor, so 1
 * and 3 give -2.
 */
package org.cyberix.type.terminal.action.impl;

import org.cyberix.enumeration.TerminalActionType;
import org.cyberix.type.terminal.action.TerminalAction;

public class Decommissioning implements TerminalAction {

    @Override
    public long computeTerminalsNumber(long last, long affected) {
        return last - affected;
    }

    @Override
    public TerminalActionType getType() {
        return TerminalActionType.SELF_DECOMMISSIONING;
    }
}
