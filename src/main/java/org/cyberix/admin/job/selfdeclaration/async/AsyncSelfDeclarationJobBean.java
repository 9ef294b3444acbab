/*
 * Runs one work set of self-declared terminals in a loop. Each terminal is handed to
 * UnitSelfDeclarationJobBean and counted as processed or as an error with its message. A failing
 * terminal does not stop the rest, and the returned Future always holds "OK".
 */
package org.cyberix.admin.job.selfdeclaration.async;

import java.util.List;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Stateless;
import javax.inject.Inject;

import org.jfree.util.Log;
import org.cyberix.dto.terminal.TerminalDTO;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.jobs.JobExecutionResultImpl;

@Stateless
public class AsyncSelfDeclarationJobBean {

    @Inject
    private UnitSelfDeclarationJobBean unitSelfDeclarationJobBean;

    @JpaAmpNewTx
    public Future<String> launchAndForget(List<TerminalDTO> terminalDTOS, JobExecutionResultImpl result, String month) {
        for (TerminalDTO terminalDTO : terminalDTOS) {
            try {
                unitSelfDeclarationJobBean.execute(terminalDTO, month);
                result.addNbItemsCorrectlyProcessed(1L);

            } catch (Exception e) {
                Log.error(e.getMessage());
                result.addNbItemsProcessedWithError(1L);
                result.addReport(e.getMessage());
            }
        }
        return new AsyncResult("OK");
    }
}
