/*
 * For each subscription id, loads the subscription, finds its last wallet operation and passes
 * every active terminal to UnitTerminalCounterActivationJobBean, with that operation's date as the
 * new active period. Failures are contained per subscription and recorded in the shared job
 * result.
 */
package org.cyberix.admin.job.terminalcounteractivationincrease.async;

import java.util.List;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Stateless;
import javax.inject.Inject;

import org.jfree.util.Log;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.service.walletoperation.WalletOperationServiceIngenico;

/**
 * When counting of terminal activation is launched, we need this class to execute async treatment on each chunk of subscriptions
 */
@Stateless
public class AsyncTerminalCounterActivationJobBean {

    @Inject
    private UnitTerminalCounterActivationJobBean unitTerminalCounterActivationJobBean;

    @Inject
    private TerminalService terminalService;

    @Inject
    private WalletOperationServiceIngenico walletOperationServiceIngenico;

    @Inject
    private SubscriptionService subscriptionService;

    /**
     * process a sublist of subscriptions
     */
    @JpaAmpNewTx
    public Future<String> launchAndForget(List<Long> subscriptionIds, JobExecutionResultImpl result) {
        for (Long id : subscriptionIds) {
            try {
                // The subscription entity is needed only to look up its last wallet operation;
                // terminals are found by id.
                Subscription subscription = subscriptionService.findById(id);
                WalletOperation lastWo = walletOperationServiceIngenico.findLastWalletOperationBySubscription(subscription);
                List<Long> terminalIdList = terminalService.findActiveTerminalsBySubscription(id);
                for (Long terminalId : terminalIdList) {
                    // The unit bean runs each terminal in its own new transaction, so terminals
                    // updated before a later failure keep their changes.
                    unitTerminalCounterActivationJobBean.execute(terminalId, lastWo.getOperationDate(), result);
                }
            } catch (Exception e) {
                Log.error(e.getMessage());
                result.addNbItemsProcessedWithError(1L);
                result.addReport(e.getMessage());
            }
        }

        // The value is always "OK", however many errors were counted.
        return new AsyncResult<String>("OK");
    }
}
