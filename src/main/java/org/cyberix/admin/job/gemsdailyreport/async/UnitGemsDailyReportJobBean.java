/*
 * Applies one terminal lifecycle action per call: decommission, lost or swap. Each method looks
 * the terminal up by serial number, delegates the change to the decommissioning or terminal
 * service, and adds one success or one error to the shared job result. Because of REQUIRES_NEW,
 * each call runs in its own new transaction, committed or rolled back apart from the caller's. An
 * unknown serial is not thrown as an exception. It is recorded as an error count plus a report
 * line instead.
 */
package org.cyberix.admin.job.gemsdailyreport.async;

import java.math.BigDecimal;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.Terminal;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.service.decommissioning.DecommissioningService;
import org.cyberix.service.terminal.TerminalService;

@Stateless
public class UnitGemsDailyReportJobBean {

	@Inject
	private DecommissioningService decommissioningService;
	@Inject
	private TerminalService terminalService;


	/**
	 * Action decommission terminal and retire nb of terminal in service instance
	 */
	@JpaAmpNewTx
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void decomission(String serialNumber, JobExecutionResultImpl result, Date endDate) throws IngenicoBusinessException {
		Terminal terminal = terminalService.findTerminalBySerialNumber(serialNumber);
		// A missing terminal is reported and counted, not thrown, so the transaction completes
		// without changes.
		if (terminal == null) {
			String message = "Decomission FAIL / Serial doesn’t exist [" + serialNumber + "].";
			result.addNbItemsProcessedWithError(1);
			result.addReport(message);
		} else {
			decommissioningService.decommissionTerminal(terminal,endDate,serialNumber);
			// remove quantity on service
			terminal.getSubscription().getServiceInstances().forEach(serviceInstance -> {
				serviceInstance.setQuantity(serviceInstance.getQuantity().subtract(BigDecimal.ONE));
			});
			result.addNbItemsCorrectlyProcessed(1);
		}
	}

	/**
	 * Unlike decomission, marking a terminal lost leaves service instance quantities unchanged.
	 */
	@JpaAmpNewTx
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void lost(String serialNumber, JobExecutionResultImpl result,Date endDate) throws IngenicoBusinessException {
		Terminal terminal = terminalService.findTerminalBySerialNumber(serialNumber);
		if (terminal == null) {
			String message = "Lost FAIL / Serial doesn’t exist [" + serialNumber + "].";
			result.addNbItemsProcessedWithError(1);
			result.addReport(message);
		} else {
			decommissioningService.lostTerminal(terminal,endDate,serialNumber);
			result.addNbItemsCorrectlyProcessed(1);
		}
	}

	@JpaAmpNewTx
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void swap(String oldSN, String newSN, JobExecutionResultImpl result,Date endDate) throws IngenicoBusinessException {
		// Only the old serial is looked up here. The new serial goes to swapTerminal unchecked.
		Terminal terminal = terminalService.findTerminalBySerialNumber(oldSN);
		if (terminal == null) {
			String message = "Swap FAIL / Serial doesn’t exist [" + oldSN + "], NewSN [" + newSN + "] not applyed.";
			result.addNbItemsProcessedWithError(1);
			result.addReport(message);
		} else {
			terminalService.swapTerminal(terminal,oldSN,newSN,endDate);
			result.addNbItemsCorrectlyProcessed(1);
		}
	}
}
