/*
 * Turns simulated wallet operations in status OPEN or TREATED into simulated provisions in rounds.
 * Each round fetches their ids in ascending order, drops ids that failed earlier in this run,
 * splits the rest for SimulationProvisionsAsync and waits on every returned future. Unlike the
 * front job, there is no set of processed ids, so the loop ends only once a fetch finds nothing
 * outside failedOperationIds, or once the job stops running here. The counters and the failed-id
 * set are shared with all async calls and feed the report and the done flag.
 */
package org.cyberix.admin.job;

import java.util.ArrayList;
import java.util.Arrays;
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

import org.obroto.admin.async.SimulationProvisionsAsync;
import org.obroto.admin.async.SimulationProvisionsCounters;
import org.cyberix.admin.async.SubListCreator;
import org.cyberix.billing.impl.SimulatedWalletOperationService;
import org.cyberix.model.billing.WalletOperationStatusEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.job.JobExecutionService;
import org.slf4j.Logger;

/**
 * Job pour mettre à jour la table ve_simulated_provision
 * Supprime chaque simulatedWO après son traitement.
 */
@Stateless
public class SimulationProvisionsJobBean extends BaseJobBean {

    /**
     * Cap for one fetch in the loop; because ids are ordered, a larger backlog is worked through
     * over several rounds, as long as handled ids stop matching the query.
     */
    private static final int PROCESS_NR_IN_JOB_RUN = 2_000_000;

    @Inject
    private Logger log;

    @Inject
    private SimulatedWalletOperationService simulatedWalletOperationService;

    @Inject
    private SimulationProvisionsAsync simulationProvisionsAsync;

    @Inject
    private JobExecutionService jobExecutionService;

    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    @Inject
    private CurrentUserProvider currentUserProvider;

    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
        // The default -1 becomes the processor count, e.g. 4 on a 4-core host; the value reaches
        // SubListCreator as an int.
        Long nbRuns = (Long) this.getParamOrCFValue(jobInstance, "nbRuns", -1L);
        if (nbRuns == -1L) {
            nbRuns = (long) Runtime.getRuntime().availableProcessors();
        }
        Long waitingMillis = (Long) this.getParamOrCFValue(jobInstance, "waitingMillis", 0L);

        SimulationProvisionsCounters counters = new SimulationProvisionsCounters();
        // Set concurrent des ids simulatedWO en erreur pendant CE run : on les exclut des
        // re-fetch successifs pour eviter de retenter en boucle les memes N lignes en erreur.
        Set<Long> failedOperationIds = ConcurrentHashMap.newKeySet();
        try {
            int totalToProcess = 0;
            // Captured once, so every round passes the same unproxied user to the async calls.
            CyberixUser lastCurrentUser = currentUser.unProxy();

            while (true) {
                List<Long> operationIds = getOperationIdsToProcess(PROCESS_NR_IN_JOB_RUN);
                // Example: a fetch of [5, 6, 7] with 6 failed in an earlier round leaves [5, 7];
                // with all three failed, the loop stops.
                operationIds.removeAll(failedOperationIds); // exclure les echecs persistants du run
                if (operationIds.isEmpty()) {
                    break; // plus rien a traiter au-dela des IDs en erreur persistante
                }
                // Grows by each round's size, so an id that is fetched again in a later round is
                // counted again.
                totalToProcess += operationIds.size();
                result.setNbItemsToProcess(totalToProcess);
                List<Future<String>> futures = new ArrayList<>();
                SubListCreator<Long> subListCreator = new SubListCreator<>(operationIds, nbRuns.intValue());
                log.debug("Will process {} simulated wallet operations (lot)", operationIds.size());

                while (subListCreator.isHasNext()) {
                    futures.add(simulationProvisionsAsync.launchAndForget(subListCreator.getNextWorkSet(), result, lastCurrentUser, counters, failedOperationIds));
                    // The pause only happens between two launches of the same round, never after
                    // the last one; an interrupt is logged and launching continues.
                    if (subListCreator.isHasNext()) {
                        try {
                            Thread.sleep(waitingMillis);
                        } catch (InterruptedException e) {
                            log.error("", e);
                        }
                    }
                }

                // All futures are awaited before the stop check and the next fetch, so two rounds
                // never run at the same time.
                for (Future<String> future : futures) {
                    try {
                        future.get();
                    } catch (InterruptedException e) {
                    } catch (ExecutionException e) {
                        // A failed chunk is recorded in the result and the log without stopping
                        // the remaining futures or later rounds.
                        Throwable cause = e.getCause();
                        result.registerError(cause.getMessage());
                        result.addReport(cause.getMessage());
                        log.error("Failed to execute async method", cause);
                    }
                }

                // Verifie que le job n'a pas ete arrete de l'exterieur
                if (!jobExecutionService.isJobRunningOnThis(jobInstance.getId())) {
                    // A stop request is noticed only between rounds, after the current chunks have
                    // finished.
                    log.debug("Job stopped externally, exiting the batch loop");
                    break;
                }
                // L'iteration suivante re-fetche automatiquement les lignes restantes.
            }
            // The set only holds failures from this run, so the reported count covers all rounds
            // of the run together.
            if (!failedOperationIds.isEmpty()) {
                result.addReport(failedOperationIds.size() + " lignes en echec (par lot de 100), exclues du reste de ce run");
                log.warn("SimulationProvisionsJobBean - {} lignes en echec exclues de ce run", failedOperationIds.size());
            }
            result.addReport(buildReport(counters));
            // Done si plus aucune ligne a traiter, echecs compris (1 fetch suffit).
            List<Long> remaining = getOperationIdsToProcess(1);
            // A single row still OPEN or TREATED, whether it failed in this run or was never
            // reached, leaves the job not done.
            result.setDone(remaining.isEmpty());
        } catch (Exception e) {
            log.error("Failed to run simulation provisions job", e);
            result.registerError(e.getMessage());
            // Partial counters are still reported after an unexpected exception, and the done flag
            // is left unset.
            result.addReport(buildReport(counters) + "\n" + e.getMessage());
        }
    }

    private String buildReport(SimulationProvisionsCounters counters) {
        // The counters are read when this is called, so a report built in the catch block shows
        // progress up to the failure.
        return counters.createdLines.get() + " lignes ajoutées à la table ve_simulated_provision\n" +
                counters.deletedLines.get() + " lignes supprimées de la table billing_wallet_simulated_operation";
    }

    /** Statuts couverts : OPEN + TREATED. */
    private List<Long> getOperationIdsToProcess(int nbToRetrieve) {
        EntityManager entityManager = simulatedWalletOperationService.getEntityManager();
        TypedQuery<Long> query = entityManager.createQuery(
                "SELECT wo.id FROM SimulatedWalletOperation wo " +
                        "WHERE wo.status IN :statuses " +
                        "ORDER BY wo.id", Long.class);
        // Both enum constants are bound to the IN parameter, so operations in any other status are
        // never fetched.
        query.setParameter("statuses", Arrays.asList(
                WalletOperationStatusEnum.OPEN,
                WalletOperationStatusEnum.TREATED));
        query.setMaxResults(nbToRetrieve);
        return query.getResultList();
    }
}
