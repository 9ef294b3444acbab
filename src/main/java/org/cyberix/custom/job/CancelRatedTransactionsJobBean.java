/*
 * Collects a list of ot values, either from the comma-separated job setting or, when that is
 * blank, from the distinct parameter_2 values of OPEN rated transactions on the configured usage
 * date. Each value is handed to an asynchronous bean. execute gathers every returned Future and
 * then waits on each one, so the job does not finish until all launched calls have returned. If
 * neither setting is given, nothing is launched.
 */
package org.cyberix.custom.job;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.job.JobExecutionService;
import org.slf4j.Logger;

@Stateless
public class CancelRatedTransactionsJobBean extends BaseJobBean {

	private static final String OTS = "ots";
	private static final String USAGE_DATE = "usageDate";
	private static final String OTS_SEPARATOR = ",";

	/**
	 * P_USAGE_DATE is replaced by plain text substitution with the date formatted dd/MM/yyyy,
	 * which matches the to_date pattern; date() truncates usage_date to the day.
	 */
	private String GET_OTS_BY_USAGE_DATE_QUERY = "select distinct rt.parameter_2 from billing_rated_transaction rt where rt.status='OPEN' and date(rt.usage_date)=to_date('P_USAGE_DATE','dd/MM/yyyy')";

	@Inject
	private Logger log;

	@Inject
	private CancelRatedTransactionsJobBeanAsync cancelRatedTransactionsJobBeanAsync;

	@Inject
	private JobExecutionService jobExecutionService;

	@Inject
	@CurrentUser
	protected CyberixUser currentUser;

	/**
	 * NEVER means no transaction is open here; each asynchronous call opens its own.
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
		try {
			// The unproxied user is captured here and passed along, because the asynchronous
			// threads re-establish authentication from it.
			CyberixUser lastCurrentUser = currentUser.unProxy();
			String otsParam = (String) this.getParamOrCFValue(jobInstance, OTS, null);
			Date usageDateParam = (Date) this.getParamOrCFValue(jobInstance, USAGE_DATE, null);
			List<Future<String>> futures = new ArrayList<>();
			//using job parameter
			if(StringUtils.isNotBlank(otsParam)) {
				// split keeps inner empty pieces, so "A,,B" gives [A, "", B]; blank entries are
				// skipped later in processOts.
				List<String> ots = Arrays.asList(otsParam.split(OTS_SEPARATOR));
				if(CollectionUtils.isNotEmpty(ots)) {
					processOts(result, lastCurrentUser, ots, futures);
				}
			} else if (usageDateParam != null) {
				//using application database
				List<String> dbOts = jobExecutionService.getEntityManager()
						.createNativeQuery(GET_OTS_BY_USAGE_DATE_QUERY
											.replaceAll("P_USAGE_DATE", 
													DateUtils.formatDateWithPattern(usageDateParam, "dd/MM/yyyy")))
						.getResultList();
				if(CollectionUtils.isNotEmpty(dbOts)) {
					processOts(result, lastCurrentUser, dbOts, futures);
				}
			}
			//check the result after completion of all the command
			for (Future<String> future : futures) {
				try {
					future.get();
				} catch (Exception e) {
					log.error(e.getLocalizedMessage(), e);
					result.registerError(e.getLocalizedMessage());
				}
			}
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
			result.registerError(e.getLocalizedMessage());
		}
	}

	private void processOts(JobExecutionResultImpl result, CyberixUser lastCurrentUser, List<String> ots,
			List<Future<String>> futures) {
		//loop on all the ots and execute asynchronously
		for (String ot : ots) {
			// Stops launching once isJobRunningOnThis is false for this job instance; calls
			// already launched still run and are waited on.
			if (!jobExecutionService.isJobRunningOnThis(result.getJobInstance().getId())) {
				break;
			}
			// Trimming lets " A" and "A" be treated the same, and whitespace-only entries are
			// skipped.
			ot = ot.trim();
			if(StringUtils.isNotBlank(ot)) {
				futures.add(cancelRatedTransactionsJobBeanAsync.launchAndForget(ot.trim(), result, lastCurrentUser));				
			}

		}
	}

	
}
