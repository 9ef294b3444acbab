package org.obroto.admin.async;

import java.util.List;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.billing.AccountingCode;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.job.JobExecutionService;
import org.cyberix.service.script.ScriptInterface;

/**
 * Generates the missing account operation (recorded invoice) of each invoice of one work set, each in
 * its own transaction (UnitAccOpGenerationJobBean), so one failing invoice does not undo the others.
 */
@Stateless
public class CustomAccOpGenerationAsync {

	@Inject
	private InvoiceService invoiceService;

	@Inject
	private UnitAccOpGenerationJobBean unitAccOpGenerationJobBean;

	@Inject
	private JobExecutionService jobExecutionService;

	@Inject
	private CurrentUserProvider currentUserProvider;

	/**
	 * Declared NEVER, so no transaction spans the loop; each invoice commits on its own through
	 * the REQUIRES_NEW unit bean. Always returns "OK", and failures appear only in result.
	 */
	@Asynchronous
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public Future<String> launchAndForget(List<Long> invoiceIds, JobExecutionResultImpl result, CyberixUser lastCurrentUser, ScriptInterface script, AccountingCode accountingCode) {
		// Runs on a container thread that lacks the caller's identity, so restore it before any
		// service call.
		currentUserProvider.reestablishAuthentication(lastCurrentUser);
		int i = 0;
		for (Long invoiceId : invoiceIds) {
			i++;
			// i starts at 1, so the first check comes before invoice number
			// CHECK_IS_JOB_RUNNING_EVERY_NR_FAST, not before the first. Invoices after a stop are
			// left unprocessed.
			if (i % JobExecutionService.CHECK_IS_JOB_RUNNING_EVERY_NR_FAST == 0 && !jobExecutionService.isJobRunningOnThis(result.getJobInstance().getId())) {
				break;
			}
			// A failure on one invoice is recorded and the loop carries on.
			try {
				unitAccOpGenerationJobBean.execute(invoiceId, script, accountingCode, lastCurrentUser);
				result.registerSucces();
			} catch (Exception e) {
				result.registerError("Invoice : " + invoiceId + " RejectReason : " + StringUtils.truncate(e.getMessage(), 255, true));
			}
		}
		return new AsyncResult<>("OK");
	}

	/**
	 * Evicts the shared (second-level) cache, so the next group reads invoices and their account
	 * operations as the previous groups left them in the database.
	 */
	public void refreshData() {
		// evictAll clears the cache for every entity type, not just invoices.
		invoiceService.getEntityManager().getEntityManagerFactory().getCache().evictAll();
	}

}
