/*
 * Adds the affected terminals to the last count, so 5 and 2 give 7. The result is tagged
 * SELF_CREATION.
 */
package org.cyberix.type.terminal.action.impl;

import org.cyberix.enumeration.TerminalActionType;
import org.cyberix.type.terminal.action.TerminalAction;

public class Creation implements TerminalAction {

    @Override
    public long computeTerminalsNumber(long last, long affected) {
        return last + affected;
    }

    @Override
    public TerminalActionType getType() {
        return TerminalActionType.SELF_CREATION;
    }
}
