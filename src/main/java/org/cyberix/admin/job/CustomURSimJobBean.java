/*
 * Rates simulated EDRs in batches. Each pass fetches up to 2,000,000 open EDR ids marked SIMULEE
 * with their subscription ids. It groups them by subscription and deals whole subscriptions
 * round-robin to nbRuns async workers, then waits for all of them. The loop stops on an empty
 * batch or when the job no longer runs on this node. One CustomURSimCounters object is shared by
 * every worker and batch and feeds the final report. The offer-code query replaces the plain one
 * whenever codeOffre is set.
 */
package org.cyberix.admin.job;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.obroto.admin.async.CustomURSimAsync;
import org.obroto.admin.async.CustomURSimCounters;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.billing.impl.SimulatedEdrService;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.rating.EDRStatusEnum;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.job.JobExecutionService;
import org.slf4j.Logger;

@Stateless
public class CustomURSimJobBean extends BaseJobBean {

    /**
     * Bound as simulationType and matched against e.parameter6, so only EDRs carrying this marker
     * are selected.
     */
    public static final String SIMULEE = "SIMULEE";

    /**
     * Upper bound on rows per query, so a single pass never loads more than this many id pairs.
     */
    private static final int PROCESS_NR_IN_JOB_RUN = 2000000;

    @Inject
    private Logger log;

    @Inject
    private SimulatedEdrService simulatedEdrService;

    @Inject
    private CustomURSimAsync customURSimAsync;

    @Inject
    private JobExecutionService jobExecutionService;

    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    @Inject
    private CurrentUserProvider currentUserProvider;

    /**
     * With NEVER the container refuses a caller that has an active transaction, so the whole loop
     * runs outside any container transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {

        // The -1 default is a sentinel: on an 8-core host it becomes 8 workers per batch.
        Long nbRuns = (Long) getParamOrCFValue(jobInstance, "nbRuns", -1L);
        if (nbRuns == -1L) {
            nbRuns = (long) Runtime.getRuntime().availableProcessors();
        }

        // Pause after each worker launch; the 0 default launches workers back to back.
        Long waitingMillis = (Long) getParamOrCFValue(jobInstance, "waitingMillis", 0L);
        Date rateUntilDate = null;
        String ratingGroup = null;
        String codeOffer = null;
        // The reads run in order, so if one throws, the fields after it stay null and the queries
        // run without those filters.
        try {
            rateUntilDate = (Date) getParamOrCFValue(jobInstance, "rateUntilDate");
            ratingGroup = (String) getParamOrCFValue(jobInstance, "ratingGroup");
            codeOffer = (String) getParamOrCFValue(jobInstance, "codeOffre");
        } catch (Exception e) {
            log.warn("Cant get customFields for {}. {}", jobInstance.getJobTemplate(), e.getMessage());
        }

        final Date finalRateUntilDate = rateUntilDate;
        final String finalRatingGroup = ratingGroup;
        final String finalCodeOffer = codeOffer;
        // Shared by every worker of every batch, so the totals cover the whole run.
        final CustomURSimCounters counters = new CustomURSimCounters();

        try {
            int totalToProcess = 0;
            // Captured once before the loop and handed to every worker launched below.
            final CyberixUser lastCurrentUser = currentUser.unProxy();

            // Each pass queries from the start again, so progress depends on processed EDRs no
            // longer matching the filters.
            while (true) {

                List<Object[]> rows = StringUtils.isNotBlank(finalCodeOffer)
                        ? getEDRsToRateByOffer(finalRateUntilDate, finalRatingGroup, PROCESS_NR_IN_JOB_RUN, finalCodeOffer)
                        : getEDRsToRate(finalRateUntilDate, finalRatingGroup, PROCESS_NR_IN_JOB_RUN);

                if (rows.isEmpty()) {
                    break;
                }

                // Cumulative across batches, e.g. 2,000,000 then 500 gives 2,000,500.
                totalToProcess += rows.size();
                result.setNbItemsToProcess(totalToProcess);

                // Group EDR ids by subscription id, preserving insertion order (rows arrive ordered by subscription)
                Map<Long, List<Long>> edrIdsBySubscription = new LinkedHashMap<>();
                for (Object[] row : rows) {
                    // Column 0 is e.id and column 1 is e.subscriptionId, in the SELECT order;
                    // going through Number accepts any numeric type the provider returns.
                    Long edrId = ((Number) row[0]).longValue();
                    Long subscriptionId = ((Number) row[1]).longValue();
                    edrIdsBySubscription.computeIfAbsent(subscriptionId, id -> new ArrayList<>()).add(edrId);
                }

                // Distribution par abonnement : un abonnement est traité entièrement par un seul worker
                List<Map.Entry<Long, List<Long>>> subscriptionGroups = new ArrayList<>(edrIdsBySubscription.entrySet());
                // One bucket per worker, so bucket count equals nbRuns even when there are fewer
                // subscriptions.
                List<List<Map.Entry<Long, List<Long>>>> perWorkerGroups = new ArrayList<>();
                for (int i = 0; i < nbRuns; i++) {
                    perWorkerGroups.add(new ArrayList<>());
                }
                int workerIndex = 0;
                for (Map.Entry<Long, List<Long>> group : subscriptionGroups) {
                    // Round-robin over subscriptions, not EDRs: with 5 subscriptions and nbRuns 2,
                    // worker 0 gets the 1st, 3rd and 5th and worker 1 gets the 2nd and 4th.
                    perWorkerGroups.get(workerIndex % nbRuns.intValue()).add(group);
                    workerIndex++;
                }

                final List<Future<String>> futures = new ArrayList<>();
                log.debug("Will rate {} simulated EDRs across {} subscriptions (lot)", rows.size(), subscriptionGroups.size());

                for (List<Map.Entry<Long, List<Long>>> workerGroups : perWorkerGroups) {
                    // Happens when there are fewer subscriptions than workers; no async call is
                    // made for that bucket.
                    if (workerGroups.isEmpty()) {
                        continue;
                    }
                    futures.add(customURSimAsync.launchAndForget(workerGroups, result, lastCurrentUser, counters));
                    try {
                        // Runs after every launch, including the last one of the batch.
                        Thread.sleep(waitingMillis);
                    } catch (InterruptedException e) {
                        log.error("", e);
                    }
                }

                // Every worker of the batch finishes before the stop check and the next query.
                for (Future<String> future : futures) {
                    try {
                        future.get();
                    } catch (InterruptedException ie) {
                        // ignore
                    } catch (ExecutionException ee) {
                        // A failing worker is recorded through its cause's message, and the loop
                        // still waits on the remaining futures.
                        Throwable cause = ee.getCause();
                        result.registerError(cause.getMessage());
                        result.addReport(cause.getMessage());
                        log.error("Failed to execute async method", cause);
                    }
                }

                // External stop is seen only between batches, never in the middle of one.
                if (!jobExecutionService.isJobRunningOnThis(jobInstance.getId())) {
                    log.debug("Job stopped externally, exiting the batch loop");
                    break;
                }
            }

                result.addReport(buildReport(counters));
            // A one-row probe with the same filters: done is true only when nothing eligible
            // remains. After an external stop with EDRs left, it is false.
            List<Object[]> remaining = StringUtils.isNotBlank(finalCodeOffer)
                    ? getEDRsToRateByOffer(finalRateUntilDate, finalRatingGroup, 1, finalCodeOffer)
                    : getEDRsToRate(finalRateUntilDate, finalRatingGroup, 1);
            result.setDone(remaining.isEmpty());

        } catch (Exception e) {
            // Reached on any failure, including one during the final probe; the report keeps the
            // counts gathered so far.
            log.error("Failed to run CustomURSim job", e);
            result.registerError(e.getMessage());
            result.addReport(buildReport(counters) + "\n" + e.getMessage());
        }
    }

    /**
      * Sélectionne les simulated EDR à valoriser (ordre déterministe par abonnement puis par EDR)
      */
    public List<Object[]> getEDRsToRate(Date rateUntilDate, String ratingGroup, int nbToRetrieve) {

        // Each parameter is bound only when the builder added its clause, because JPA rejects a
        // parameter name the query does not contain.
        EntityManager entityManager = simulatedEdrService.getEntityManager();
        StringBuilder jpql = getBuilderEDRsToRate(rateUntilDate, ratingGroup);

        Query query = entityManager.createQuery(jpql.toString());
        query.setParameter("status", EDRStatusEnum.OPEN);
        query.setParameter("simulationType", SIMULEE);
        query.setMaxResults(nbToRetrieve);
        if (rateUntilDate != null) {
            query.setParameter("rateUntilDate", rateUntilDate);
        }
        if (ratingGroup != null) {
            query.setParameter("ratingGroup", ratingGroup);
        }
        return query.getResultList();
    }

    private StringBuilder getBuilderEDRsToRate(Date rateUntilDate, String ratingGroup) {
        // Theta join on subscriptionId, with optional date and rating-group filters. Ordering by
        // user account, subscription and EDR id keeps each subscription's rows together and makes
        // batch limits repeatable. A subscription can still straddle two batches when it crosses
        // the row limit.
        StringBuilder jpql = new StringBuilder();
        jpql.append("SELECT e.id, e.subscriptionId ");
        jpql.append("FROM SimulatedEdr e, Subscription sub ");
        jpql.append("WHERE sub.id = e.subscriptionId ");
        jpql.append("AND e.status = :status ");
        jpql.append("AND e.parameter6 = :simulationType ");
        if (rateUntilDate != null) {
            jpql.append("AND e.eventDate < :rateUntilDate ");
        }
        if (ratingGroup != null) {
            jpql.append("AND sub.ratingGroup = :ratingGroup ");
        }

        jpql.append("ORDER BY sub.userAccount.id, e.subscriptionId, e.id");

        return jpql;
    }

    /**
     * Same selection as getEDRsToRate, with an added filter on the subscription's offer code that
     * is always bound.
     */
    public List<Object[]> getEDRsToRateByOffer(Date rateUntilDate, String ratingGroup, int nbToRetrieve, String codeOffer) {

        EntityManager entityManager = simulatedEdrService.getEntityManager();
        StringBuilder jpql = getBuilderEDRsToRateByOffer(rateUntilDate, ratingGroup);

        Query query = entityManager.createQuery(jpql.toString());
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

    private StringBuilder getBuilderEDRsToRateByOffer(Date rateUntilDate, String ratingGroup) {
        // Same clauses as the plain builder, plus an inner join to the offer, so subscriptions
        // without an offer are excluded.
        StringBuilder jpql = new StringBuilder();
        jpql.append("SELECT e.id, e.subscriptionId ");
        jpql.append("FROM SimulatedEdr e, Subscription sub ");
        jpql.append("JOIN sub.offer o ");
        jpql.append("WHERE sub.id = e.subscriptionId ");
        jpql.append("AND e.status = :status ");
        jpql.append("AND e.parameter6 = :simulationType ");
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

    private String buildReport(CustomURSimCounters counters) {
        // One line per counter, read at the moment of the call, so mid-run failures report partial
        // totals.
        return counters.ratedEdrCount.get() + " EDR valorisés\n" + counters.rejectedEdrCount.get() + " EDR rejetés\n" + counters.walletOperationCount.get() + " wallet operations créées";
    }
}
