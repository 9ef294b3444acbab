/*
 * Runs a stateless batch job that turns cumulated revenue events into revenue recognition records.
 * The init step reads the job parameters, resets the correctly-processed count and fetches the
 * event chains for the chosen event and period. These chains are wrapped in a SynchronizedIterator
 * and handed to the IteratorBasedJobBean base class, along with the per-item processing method.
 * The processing method asks the revenue service to create or update a record and tallies warnings
 * and errors on the shared job result.
 */
package org.cyberix.admin.job.recognizerevenueevent;

import java.util.Date;
import java.util.Iterator;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jfree.util.Log;
import org.cyberix.admin.async.SynchronizedIterator;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.RecognizeRevenue;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.recognizerevenue.RecognizeRevenueEventService;
import org.cyberix.service.recognizerevenue.RecognizeRevenueService;
import org.cyberix.service.utils.DateUtils;

/**
 * Recognize Revenue event job class
 * 
 *
 */
@Stateless
public class RecognizeRevenueEventJobBean extends IteratorBasedJobBean<String> {

	private static final long serialVersionUID = -1117556720357725854L;

	private Long nbRuns;
	private String event;
	private Date period;
	private boolean processAllPeriods;

	@Inject
	private RecognizeRevenueService recognizeRevenueService;

	@Inject
	private RecognizeRevenueEventService recognizeRevenueEventService;

	/**
	 * With NEVER, the container refuses to run this method inside an existing transaction, so work
	 * is done only in per-item transactions.
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {

		// The three trailing nulls leave the base class's other optional hooks unset.
		super.execute(result, jobInstance, this::initJobAndGetDataToProcess, this::processRecognizeRevenueEventsCumulated, null, null, null);
	}

	private Optional<Iterator<String>> initJobAndGetDataToProcess(JobExecutionResultImpl result) {
		nbRuns = (Long) this.getParamOrCFValue(result.getJobInstance(), "nbRuns", 1L);
		// A value of -1 sizes the runs to the machine, for example 8 available processors gives
		// nbRuns 8.
		if (nbRuns == -1) {
			nbRuns = (long) Runtime.getRuntime().availableProcessors();
		}

		event = (String) this.getParamOrCFValue(result.getJobInstance(), "CF_EVENT", "newOrder");
		period = (Date) this.getParamOrCFValue(result.getJobInstance(), "CF_PERIOD", new Date());
		result.setNbItemsCorrectlyProcessed(0);
		// A null period gives false, while any period dated before 2001-01-01 asks the event
		// service for all periods.
		processAllPeriods = period != null && period.before(DateUtils.stringToDate("2001-01-01", DateUtils.DATE_PATTERN));

		return Optional.of(new SynchronizedIterator<String>(recognizeRevenueEventService.getCumulatedEventsByBillToAndPeriod(event, period, processAllPeriods)));
	}

	private void processRecognizeRevenueEventsCumulated(String eventChain, JobExecutionResultImpl result) {
		try {
			// A blank chain throws here and is caught below, so it is counted as an error rather
			// than stopping the job.
			if (StringUtils.isBlank(eventChain)) {
				throw new IngenicoBusinessException("eventChain parameter can't be empty", new String[0]);
			}
			log.info("recognizeRevenueEvent : chain {}", eventChain);

			RecognizeRevenue recognizeRevenue = recognizeRevenueService.createOrUpdateFromEvent(eventChain);
			// A null record counts as a warning and takes one off the correctly-processed count.
			if (recognizeRevenue == null) {
				result.addNbItemsProcessedWithWarning(1);
				result.addNbItemsCorrectlyProcessed(-1);
			}

		} catch (Exception e) {
			Log.error(e.getMessage());
			result.addNbItemsProcessedWithError(1L);
			result.addReport(e.getMessage());
		}
	}

	@Override
	protected boolean isProcessItemInNewTx() {
		// Asks the base class to process each chain in its own new transaction.
		return true;
	}

}
