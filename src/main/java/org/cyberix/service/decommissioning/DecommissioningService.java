/*
 * Records that a terminal was decommissioned or lost by setting its event date and status,
 * appending a DSL history entry to its history list, and then saving it through the terminal
 * service. The single-argument overload only stamps the current time as the event date and leaves
 * status and history untouched.
 */
package org.cyberix.service.decommissioning;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.model.DSLTerminalHistory;
import org.cyberix.model.Terminal;
import org.cyberix.model.TerminalStatusEnum;
import org.cyberix.service.terminal.DSLHistoryService;
import org.cyberix.service.terminal.TerminalService;

@Stateless
public class DecommissioningService {

    @Inject
    private TerminalService terminalService;
    @Inject
    private DSLHistoryService dslHistoryService;

    public void decommissionTerminal(Terminal terminal) {
        terminal.setEventDate(new Date());
        terminalService.update(terminal);
    }

    public void decommissionTerminal(Terminal terminal, Date endDate, String serialNumber) {
        // The DECO entry takes both serial numbers from the terminal itself.
        DSLTerminalHistory dsl = new DSLTerminalHistory(terminal, endDate, "DECO", terminal.getSerialNumber1(), terminal.getSerialNumber2());
        List<DSLTerminalHistory> arr = terminal.getDslTerminalHistoryList();
        // A terminal without a history list gets a new list so the entry can still be attached.
        if (arr == null) {
            arr = new ArrayList<>();
        }
        arr.add(dsl);
        Date now = GregorianCalendar.getInstance().getTime();
        Timestamp t = new Timestamp(now.getTime());
        dsl.setUpdated(t);
        dsl.setTerminal(terminal);
        terminal.setDslTerminalHistoryList(arr);
        terminal.setEventDate(endDate);
        terminal.setStatus(TerminalStatusEnum.DECOMMISSIONED.name());
        // The history row is created through its own service before the terminal update.
        dslHistoryService.create(dsl);
        terminalService.update(terminal);
    }

    public void lostTerminal(Terminal terminal, Date endDate, String serialNumber) {
        terminal.setEventDate(endDate);
        terminal.setStatus(TerminalStatusEnum.LOST.name());
        DSLTerminalHistory dsl = new DSLTerminalHistory(terminal, endDate, "LOST", terminal.getSerialNumber1(), terminal.getSerialNumber2());
        List<DSLTerminalHistory> arr = terminal.getDslTerminalHistoryList();
        dsl.setTerminal(terminal);
        // Unlike a DECO entry, a LOST entry takes its first serial number from the argument, and
        // no separate history create follows; the terminal update is the only save.
        dsl.setSn1(serialNumber);
        Date now = GregorianCalendar.getInstance().getTime();
        Timestamp t = new Timestamp(now.getTime());
        dsl.setUpdated(t);
        if (arr == null) {
            arr = new ArrayList<>();
        }
        arr.add(dsl);
        terminal.setDslTerminalHistoryList(arr);
        terminalService.update(terminal);
    }
}
