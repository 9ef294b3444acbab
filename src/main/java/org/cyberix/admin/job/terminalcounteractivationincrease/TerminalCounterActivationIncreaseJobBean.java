/*
 * Looks up self-subscription ids, keeps the admissible ones, and hands them in work sets to
 * AsyncTerminalCounterActivationJobBean, which adds one to the activation counter of every active
 * terminal under each subscription. The nbRuns job parameter, read first, sets how the ids are
 * split.
 */
package org.cyberix.admin.job.terminalcounteractivationincrease;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.async.SubListCreator;
import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.admin.job.terminalcounteractivationincrease.async.AsyncTerminalCounterActivationJobBean;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;

/**
 * This job increments the activation counter of the active terminals of each admissible subscription.
 */
@Stateless
public class TerminalCounterActivationIncreaseJobBean extends BaseJobBean {

    /**
     * Split setting for the current run, assigned at the start of execute.
     */
    private Long nbRuns;

    @Inject
    private SubscriptionServiceIngenico subscriptionServiceIngenico;

    @Inject
    private AsyncTerminalCounterActivationJobBean asyncTerminalCounterActivationJobBean;

    /**
     * We count terminal activations for each subscription, split into chunks processed asynchronously
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
        // Falls back to 1 when the job instance has neither a parameter nor a custom field named
        // nbRuns.
        nbRuns = (Long) this.getParamOrCFValue(result.getJobInstance(), "nbRuns", 1L);
        // A value of -1 means one share per available processor, for example 8 on an eight-core
        // host.
        if (nbRuns == -1) {
            nbRuns = (long) Runtime.getRuntime().availableProcessors();
        }
        List<Long> selfSubscriptionIdList = subscriptionServiceIngenico.findSelfSubscription();
        // Only the ids returned here reach the terminal updates.
        List<Long> admissibleSubscriptionIdList = subscriptionServiceIngenico.getAdmissibleSubscriptionId(selfSubscriptionIdList);

        List<Future<String>> futures = new ArrayList<Future<String>>();
        SubListCreator subListCreator = new SubListCreator(admissibleSubscriptionIdList, nbRuns.intValue());

        while (subListCreator.isHasNext()) {
            // Each work set gets the same result object, so all counts and reports end up in one
            // job result.
            futures.add(asyncTerminalCounterActivationJobBean.launchAndForget((List<Long>) subListCreator.getNextWorkSet(), result));
        }
    }
}
