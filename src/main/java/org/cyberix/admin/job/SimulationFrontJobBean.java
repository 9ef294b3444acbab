/*
 * Builds front data for simulated provisions in rounds. Each round fetches the distinct
 * processing-operation ids that still have provisions with frontData false, drops ids already
 * tried or failed in this run, splits the rest for SimulationFrontAsync and waits on every
 * returned future. The counters, the failed-id set and the result are shared with every async call
 * of the run. The report and the done flag are then built from them.
 */
package org.cyberix.admin.job;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.obroto.admin.async.SimulationFrontAsync;
import org.obroto.admin.async.SimulationFrontCounters;
import org.cyberix.admin.async.SubListCreator;
import org.cyberix.billing.impl.SimulatedProvisionService;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.job.JobExecutionService;
import org.slf4j.Logger;

/**
 * Job d'agregation front en batch.
 *
 * Pour chaque SE.id (ProcessingOperation) ayant des provisions non encore front (is_front_data=false),
 * les lignes SimulatedPortalView sont creees via l'async SimulationFrontAsync.
 *
 * Iteratif : la boucle re-fetche les SE.id restants et s'arrete quand il n'y en a plus.
 */
@Stateless
public class SimulationFrontJobBean extends BaseJobBean {

    /**
     * Cap on the ids one fetch in the loop may return; the final done check fetches with a cap of
     * 1 instead.
     */
    private static final int PROCESS_NR_IN_JOB_RUN = 2_000_000;

    @Inject
    private Logger log;

    @Inject
    private SimulatedProvisionService simulatedProvisionService;

    @Inject
    private SimulationFrontAsync simulationFrontAsync;

    @Inject
    private JobExecutionService jobExecutionService;

    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    @Inject
    private CurrentUserProvider currentUserProvider;

    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
        // Sizes the split made by SubListCreator; the default -1 becomes the processor count, e.g.
        // 8 on an 8-core host, and the parameter must be stored as a Long for the cast to work.
        Long nbRuns = (Long) this.getParamOrCFValue(jobInstance, "nbRuns", -1L);
        if (nbRuns == -1L) {
            nbRuns = (long) Runtime.getRuntime().availableProcessors();
        }
        Long waitingMillis = (Long) this.getParamOrCFValue(jobInstance, "waitingMillis", 0L);

        SimulationFrontCounters counters = new SimulationFrontCounters();
        // Set concurrent des SE.id en erreur ce run : on les exclut
        // lors des re-fetch successifs pour eviter de retenter en boucle les meme SE en
        // erreur. Un nouveau run repartira de zero.
        Set<Long> failedOtIds = ConcurrentHashMap.newKeySet();
        // OT deja traites ce run : leurs provisions ignorees restent is_front_data=false, on ne les re-fetche pas.
        Set<Long> processedOtIds = ConcurrentHashMap.newKeySet();
        try {
            int totalToProcess = 0;
            // Resolved once, before the loop, so every async call of every round receives the same
            // unproxied user rather than the injected proxy.
            CyberixUser lastCurrentUser = currentUser.unProxy();

            while (true) {
                List<Long> otIds = getProcessingOperationIdsToProcess(PROCESS_NR_IN_JOB_RUN);
                // Exclusions are applied after the fetch, so excluded ids still use up the cap.
                // Example: a fetch of [10, 11, 12] with 11 failed and 10 already processed leaves
                // [12].
                otIds.removeAll(failedOtIds);
                otIds.removeAll(processedOtIds);
                if (otIds.isEmpty()) {
                    break;
                }
                // Cumulative over rounds: rounds of 3 and then 2 ids report 3 and then 5 items to
                // process.
                totalToProcess += otIds.size();
                // Marked before launch, so an id is not fetched again in this run whether its
                // chunk succeeds, fails or leaves provisions untouched.
                processedOtIds.addAll(otIds);
                result.setNbItemsToProcess(totalToProcess);
                List<Future<String>> futures = new ArrayList<>();
                SubListCreator<Long> subListCreator = new SubListCreator<>(otIds, nbRuns.intValue());
                log.debug("Will process {} OT for front aggregation (lot)", otIds.size());

                while (subListCreator.isHasNext()) {
                    futures.add(simulationFrontAsync.launchAndForget(subListCreator.getNextWorkSet(), result, lastCurrentUser, counters, failedOtIds));
                    // The pause only happens between launches, so a round with a single chunk
                    // never waits; an interrupt is logged and the next chunk is still launched.
                    if (subListCreator.isHasNext()) {
                        try {
                            Thread.sleep(waitingMillis);
                        } catch (InterruptedException e) {
                            log.error("", e);
                        }
                    }
                }

                // Every future of the round is awaited before the stop check and the next fetch,
                // so two rounds never overlap.
                for (Future<String> future : futures) {
                    try {
                        future.get();
                    } catch (InterruptedException e) {
                    } catch (ExecutionException e) {
                        // A chunk ending in an exception is recorded in the result and the log,
                        // while the remaining futures and later rounds go on.
                        Throwable cause = e.getCause();
                        result.registerError(cause.getMessage());
                        result.addReport(cause.getMessage());
                        log.error("Failed to execute async method", cause);
                    }
                }

                // Verifie que le job n'a pas ete arrete de l'exterieur
                if (!jobExecutionService.isJobRunningOnThis(jobInstance.getId())) {
                    // Checked only after a whole round, so a stop request takes effect once the
                    // running chunks have finished.
                    log.debug("Job stopped externally, exiting the batch loop");
                    break;
                }
                // L'iteration suivante re-fetche automatiquement les OT restants.
            }
            if (!failedOtIds.isEmpty()) {
                result.addReport(failedOtIds.size() + " OT en echec, exclues du reste de ce run (seront retentees au prochain declenchement du job)");
                log.warn("SimulationFrontJobBean - {} OT en echec exclues de ce run : {}",
                        failedOtIds.size(), failedOtIds);
            }
            result.addReport(buildReport(counters));
            // Done si plus aucun OT a traiter, echecs compris (1 fetch suffit).
            List<Long> remaining = getProcessingOperationIdsToProcess(1);
            // Neither exclusion set is applied here, so an id still holding provisions with
            // frontData false leaves done false.
            result.setDone(remaining.isEmpty());
        } catch (Exception e) {
            log.error("Failed to run simulation front job", e);
            result.registerError(e.getMessage());
            // On an unexpected exception the partial counters are still reported, followed by the
            // message, and setDone is not called on this path.
            result.addReport(buildReport(counters) + "\n" + e.getMessage());
        }
    }

    private String buildReport(SimulationFrontCounters counters) {
        return counters.createdLines.get() + " lignes ajoutées à la table ve_simulated_portal_view\n" +
                counters.updatedProvisions.get() + " provisions passées à is_front_data=true\n" +
                counters.ignoredProvisions.get() + " provisions ignorées car aucune consommation énergie n'est associée à leur période";
    }

    /** SE.id ayant au moins une provision non encore front. */
    private List<Long> getProcessingOperationIdsToProcess(int nbToRetrieve) {
        EntityManager entityManager = simulatedProvisionService.getEntityManager();
        // Ordered ascending, so repeated calls return the same leading ids while their provisions
        // stay frontData false; rows with a null processingOperationId are never picked up.
        TypedQuery<Long> query = entityManager.createQuery(
                "SELECT DISTINCT p.processingOperationId FROM SimulatedProvision p " +
                        "WHERE p.frontData = false AND p.processingOperationId IS NOT NULL " +
                        "ORDER BY p.processingOperationId",
                Long.class);
        query.setMaxResults(nbToRetrieve);
        return query.getResultList();
    }
}
