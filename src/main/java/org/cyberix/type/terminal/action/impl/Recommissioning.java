/*
 * Adds the affected terminals back to the last count, so 5 and 2 give 7. The result is tagged
 * SELF_RECOMMISSIONING.
 */
package org.cyberix.type.terminal.action.impl;

import org.cyberix.enumeration.TerminalActionType;
import org.cyberix.type.terminal.action.TerminalAction;

public class Recommissioning implements TerminalAction {

    @Override
    public long computeTerminalsNumber(long last, long affected) {
        return last + affected;
    }

    @Override
    public TerminalActionType getType() {
        return TerminalActionType.SELF_RECOMMISSIONING;
    }
}
