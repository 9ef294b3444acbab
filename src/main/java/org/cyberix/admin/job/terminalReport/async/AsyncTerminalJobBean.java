/*
 * Runs one work set of terminals through UnitTerminalJobBean. Only exceptions are counted here, as
 * errors with their message; successes and warnings are counted by the unit bean.
 */
package org.cyberix.admin.job.terminalReport.async;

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
public class AsyncTerminalJobBean {

	@Inject
	private UnitTerminalJobBean unitTerminalJobBean;

	@JpaAmpNewTx
	public Future<String> launchAndForget(List<TerminalDTO> terminalDTOS, JobExecutionResultImpl result, String month) {
		for (TerminalDTO terminalDTO : terminalDTOS) {

			try {
				unitTerminalJobBean.execute(terminalDTO, month, result);

			} catch (Exception e) {
				Log.error(e.getMessage());
				result.addNbItemsProcessedWithError(1L);
				result.addReport(e.getMessage());
			}

		}

		// Always "OK", even when terminals in the set failed.
		return new AsyncResult("OK");
	}
}
