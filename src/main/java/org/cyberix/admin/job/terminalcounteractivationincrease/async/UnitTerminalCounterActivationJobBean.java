package org.cyberix.admin.job.terminalcounteractivationincrease.async;

import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jfree.util.Log;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.Terminal;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.service.terminal.TerminalService;

/**
 * This class is responsible for increasing the activation cumulative counter of a terminal
 * and setting its last active period
 */
@Stateless
public class UnitTerminalCounterActivationJobBean {

    @Inject
    private TerminalService terminalService;

    /**
     * Here we increase cumulative counting and set the new active period of the terminal
     */
    @JpaAmpNewTx
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void execute(Long terminalId, Date month, JobExecutionResultImpl result) {
       // The lookup sits outside the try, so a failing lookup propagates to the caller rather than
       // being counted here.
       Terminal terminal = terminalService.findById(terminalId);
       try {
           // Counter grows by exactly one per run, so running the job twice in a period counts the
           // terminal twice.
           terminal.setCounterActivation(terminal.getCounterActivation()+1);
           terminal.setLastActivePeriod(month);
           terminalService.update(terminal);
           result.addNbItemsCorrectlyProcessed(1);
       } catch (Exception e) {
           Log.error(e.getMessage());
           result.addNbItemsProcessedWithError(1);
           // The serial number is appended with no separator after "terminal".
           result.addReport("Error when incrementing terminal" + terminal.getSerialNumber() + " activation counter");
       }
    }
}
