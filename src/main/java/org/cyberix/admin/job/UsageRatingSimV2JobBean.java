/*
 * Rates simulated EDRs in parallel. It reads run settings from the job instance and queries the
 * ids of open EDRs whose parameter6 marks them as simulated, optionally narrowed by offer code,
 * event-date cutoff and rating group. It splits those ids into work sets for the async rating
 * service and waits on every returned future. It then queries again for a single remaining id to
 * decide whether the job is done. Both query methods build the same JPQL shape; the by-offer
 * variant adds a join on the subscription offer.
 */
package org.cyberix.admin.job;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.obroto.admin.async.CustomUsageRatingSimAsync;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.cyberix.admin.async.SubListCreator;
import org.cyberix.billing.impl.SimulatedEdrService;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.rating.EDRStatusEnum;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.billing.impl.EdrService;
import org.slf4j.Logger;

@Stateless
public class UsageRatingSimV2JobBean extends BaseJobBean {
	
	 /**
	  * Bound to the simulationType parameter, which both queries compare against parameter6 to
	  * select only simulated EDRs.
	  */
	 public static final String SIMULEE="SIMULEE";
	/**
	 * Caps how many ids one run fetches. Ids past this limit stay open, so the final check reports
	 * the job as not done.
	 */
	private static int PROCESS_NR_IN_JOB_RUN=2000000;

	@Inject
	 private Logger log;
	@Inject
	 private EdrService edrService;
	@Inject
	private CustomUsageRatingSimAsync customUsageRatingSimAsync;
	@Inject
    private SimulatedEdrService simulatedEdrService;;

    @Inject
    @CurrentUser
    protected CyberixUser currentUser;
    
    @Inject
    private CurrentUserProvider currentUserProvider;
	
	/**
	 * The container rejects a call made inside an active transaction.
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {

		// The -1 default means unset and falls back to the processor count, so an 8-core host
		// passes 8 as the run count to SubListCreator.
		Long nbRuns = (Long) this.getParamOrCFValue(jobInstance, "nbRuns", -1L);	
		if (nbRuns == -1) {
			nbRuns = (long) Runtime.getRuntime().availableProcessors();
		}
		// Pause between launching work sets; the default 0 launches them back to back.
		Long waitingMillis = (Long) this.getParamOrCFValue(jobInstance, "waitingMillis", 0L);	
		
		try {
			Date rateUntilDate = null;
			String ratingGroup = null;
			String codeOffer=null;
    		List<String> types=new ArrayList<>();
			try {
		
				rateUntilDate = (Date) this.getParamOrCFValue(jobInstance, "rateUntilDate");
				ratingGroup = (String) this.getParamOrCFValue(jobInstance, "ratingGroup");
				codeOffer = (String) this.getParamOrCFValue(jobInstance, "codeOffre");
				if(StringUtils.isNotBlank(jobInstance.getParametres())) {
					
					if(jobInstance.getParametres().contains(",")) {

			    		 types=Arrays.asList(jobInstance.getParametres().split(","));

					}else {
						types=Arrays.asList(jobInstance.getParametres());
					}
					
				}
				
				
			} catch (Exception e) {
				log.warn("Cant get customFields for {}. {}", jobInstance.getJobTemplate(), e.getMessage());
			}
			
			List<Long> edrIds = null;
			// A non-blank offer code selects the query that joins the offer; otherwise the offer
			// is ignored.
			if(StringUtils.isNotBlank(codeOffer)) {
				edrIds=getEDRsToRateByOffer(rateUntilDate, ratingGroup, PROCESS_NR_IN_JOB_RUN, codeOffer);
			}else {
				edrIds=getEDRsToRate(rateUntilDate, ratingGroup, PROCESS_NR_IN_JOB_RUN);
			}
			// Records the fetched count, at most PROCESS_NR_IN_JOB_RUN, before any rating starts.
			result.setNbItemsToProcess(edrIds.size());
			List<Future<String>> futures = new ArrayList<Future<String>>();
			SubListCreator<Long> subListCreator = new SubListCreator<Long>(edrIds, nbRuns.intValue());

			log.debug("Will rate {} EDRS", edrIds.size());
			// Taken once on this thread and handed to every async call.
			CyberixUser lastCurrentUser = currentUser.unProxy();
			while (subListCreator.isHasNext()) {
				futures.add(customUsageRatingSimAsync.launchAndForget(subListCreator.getNextWorkSet(), result, lastCurrentUser));

				// Sleeps only between launches, never after the last work set.
				if (subListCreator.isHasNext()) {
					try {
						Thread.sleep(waitingMillis);
					} catch (InterruptedException e) {
						log.error("",e);
					}
				}
			}

			// Wait for all async methods to finish
			for (Future<String> future : futures) {
				try {
					// Blocks until that worker ends. A failed worker's cause is recorded as an
					// error and a report line, and waiting continues for the remaining futures.
					future.get();

				} catch (InterruptedException e) {
					// It was cancelled from outside - no interest
				} catch (ExecutionException e) {
					Throwable cause = e.getCause();
					result.registerError(cause.getMessage());
					result.addReport(cause.getMessage());
					log.error("Failed to execute async method", cause);
				}
			}

			// Check if it is done
			 if(StringUtils.isNotBlank(codeOffer)) {
				 // Fetches at most one id with the same filters. Any EDR still open, for example
				 // beyond the cap or left by a failed worker, makes done false.
				 edrIds=getEDRsToRateByOffer(rateUntilDate, ratingGroup, 1, codeOffer);
				}else {
					edrIds=getEDRsToRate(rateUntilDate, ratingGroup, 1);
				}	
			result.setDone(edrIds.isEmpty());

		} catch (Exception e) {
			log.error("Failed to run usage rating job", e);
			result.registerError(e.getMessage());
			result.addReport(e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	public List<Long> getEDRsToRate(Date rateUntilDate, String ratingGroup, int nbToRetrieve) {

		// Queries run through the simulated EDR service's entity manager.
		EntityManager entityManager = simulatedEdrService.getEntityManager();

		StringBuilder jpql = getBuilderEDRsToRate(rateUntilDate, ratingGroup);

		TypedQuery<Long> query = entityManager.createQuery(jpql.toString(), Long.class);
		query.setParameter("status", EDRStatusEnum.OPEN);
		query.setParameter("simulationType", SIMULEE);
		query.setMaxResults(nbToRetrieve);

		// Parameters are bound only when the builder appended their clause. Binding a name absent
		// from the JPQL would make JPA throw.
		if (rateUntilDate != null) {
			query.setParameter("rateUntilDate", rateUntilDate);
		}
		if (ratingGroup != null) {
			query.setParameter("ratingGroup", ratingGroup);
		}
		return query.getResultList();
	}

	@NotNull
	private static StringBuilder getBuilderEDRsToRate(Date rateUntilDate, String ratingGroup) {
		StringBuilder jpql = new StringBuilder();
		jpql.append("SELECT e.id ");
		jpql.append("FROM SimulatedEdr e, Subscription sub ");
		jpql.append("WHERE sub.id = e.subscriptionId ");
		jpql.append("AND e.status = :status ");
	    jpql.append("AND e.parameter6 = :simulationType " );
		if (rateUntilDate != null) {
			jpql.append("AND e.eventDate < :rateUntilDate ");
		}
		if (ratingGroup != null) {
			jpql.append("AND sub.ratingGroup = :ratingGroup ");
		}
		// Orders ids by user account, then subscription, then id, so ids of one subscription sit
		// next to each other in the list that is split into work sets.
		jpql.append("ORDER BY sub.userAccount.id, e.subscriptionId, e.id");
		return jpql;
	}
	
	@SuppressWarnings("unchecked")
	public List<Long> getEDRsToRateByOffer(Date rateUntilDate, String ratingGroup, int nbToRetrieve, String codeOffer) {

		// Same flow as getEDRsToRate, plus the codeOffer binding, which is always set because the
		// by-offer builder always includes that clause.
		EntityManager entityManager = simulatedEdrService.getEntityManager();

		StringBuilder jpql = getBuilderEDRsToRateByOffer(rateUntilDate, ratingGroup);

		TypedQuery<Long> query = entityManager.createQuery(jpql.toString(), Long.class);
		query.setParameter("status", EDRStatusEnum.OPEN);
		query.setParameter("simulationType", SIMULEE);
		query.setParameter("codeOffer", codeOffer);
		query.setMaxResults(nbToRetrieve);

		if (rateUntilDate != null) {
			query.setParameter("rateUntilDate", rateUntilDate);
		}
		if (ratingGroup != null) {
			query.setParameter("ratingGroup", ratingGroup);
		}
		return query.getResultList();
	}

	@NotNull
	private static StringBuilder getBuilderEDRsToRateByOffer(Date rateUntilDate, String ratingGroup) {
		StringBuilder jpql = new StringBuilder();
		jpql.append("SELECT e.id ");
		jpql.append("FROM SimulatedEdr e, Subscription sub ");
		// Limits results to subscriptions whose offer code equals the codeOffer parameter.
		jpql.append("JOIN sub.offer o ");
		jpql.append("WHERE sub.id = e.subscriptionId ");
		jpql.append("AND e.status = :status ");
	    jpql.append("AND e.parameter6 = :simulationType " );
	    jpql.append("AND o.code = :codeOffer ");
		if (rateUntilDate != null) {
			jpql.append("AND e.eventDate < :rateUntilDate ");
		}
		if (ratingGroup != null) {
			jpql.append("AND sub.ratingGroup = :ratingGroup ");
		}
		jpql.append("ORDER BY sub.userAccount.id, e.subscriptionId, e.id");
		return jpql;
	}

}
