/*
 * Records two terminal lifecycle outcomes, decommissioned and lost, and saves them through
 * TerminalService. Both dated methods build a history entry carrying a code ("DECO" or "LOST") and
 * the terminal's serial numbers, stamp it with the current time, append it to the terminal's
 * history list, set the terminal's event date and status, and then update the terminal. The
 * decommission path also saves the history entry through DSLHistoryService before updating the
 * terminal.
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

	/**
	 * Only moves the event date to now and saves the terminal; status and history are left as they
	 * are.
	 */
	public void decommissionTerminal(Terminal terminal) {
		terminal.setEventDate(new Date());
		terminalService.update(terminal);
	}

	/**
	 * endDate becomes both the history entry's date and the terminal's new event date.
	 */
	public void decommissionTerminal(Terminal terminal, Date endDate) {
		DSLTerminalHistory dsl = new DSLTerminalHistory(terminal, endDate, "DECO", terminal.getSerialNumber1(),
				terminal.getSerialNumber2());
		List<DSLTerminalHistory> dslHistoryList = terminal.getDslTerminalHistoryList();
		// A terminal with no history list gets a new one, so the entry can always be appended.
		if (dslHistoryList == null)
			dslHistoryList = new ArrayList<>();
		dslHistoryList.add(dsl);
		// The updated stamp is the time of the call, not endDate.
		Date now = GregorianCalendar.getInstance().getTime();
		Timestamp timestamp = new Timestamp(now.getTime());
		dsl.setUpdated(timestamp);
		dsl.setTerminal(terminal);
		terminal.setDslTerminalHistoryList(dslHistoryList);
		terminal.setEventDate(endDate);
		terminal.setStatus(TerminalStatusEnum.DECOMMISSIONED.name());
		dslHistoryService.create(dsl);
		terminalService.update(terminal);
	}

	public void lostTerminal(Terminal terminal, Date endDate, String serialNumber) {
		terminal.setEventDate(endDate);
		terminal.setStatus(TerminalStatusEnum.LOST.name());
		DSLTerminalHistory dsl = new DSLTerminalHistory(terminal, endDate, "LOST", terminal.getSerialNumber1(),
				terminal.getSerialNumber2());
		dsl.setTerminal(terminal);
		// Replaces the entry's first serial value with serialNumber; the terminal's own serial
		// fields are not changed here.
		dsl.setSn1(serialNumber);
		Date now = GregorianCalendar.getInstance().getTime();
		Timestamp timestamp = new Timestamp(now.getTime());
		dsl.setUpdated(timestamp);
		List<DSLTerminalHistory> dslHistoryList = terminal.getDslTerminalHistoryList();
		if (dslHistoryList == null)
			dslHistoryList = new ArrayList<>();
		dslHistoryList.add(dsl);
		terminal.setDslTerminalHistoryList(dslHistoryList);
		terminalService.update(terminal);
	}

}
