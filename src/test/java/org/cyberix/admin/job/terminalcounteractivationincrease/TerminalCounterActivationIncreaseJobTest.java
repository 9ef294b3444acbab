/*
 * Checks TerminalCounterActivationIncreaseJob against terminals that each have their own billing
 * account, subscription and PR_SELF_DECLARATION service. Each test stores terminals starting at
 * counter 3 in one transaction and runs the job with no parameters. It then reloads the terminals:
 * only a terminal whose last active period equals its subscription's wallet operation start date
 * should reach 4. A terminal with a different period, or one with no wallet operation, should stay
 * at 3.
 */
package org.cyberix.admin.job.terminalcounteractivationincrease;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;

import javax.persistence.EntityManager;

import org.cyberix.model.Terminal;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * TerminalCounterActivationIncreaseJob through the start's job runner: the active terminal of a self-declaration subscription whose
 * last active period is its last wallet operation's period is counted once more and moves to that operation's date; a terminal
 * whose period differs is left as it is.
 */
class TerminalCounterActivationIncreaseJobTest {

    /**
     * The start date given to every wallet operation; a terminal stored with this period is the
     * admissible case.
     */
    private static final Date PERIOD = Timestamp.valueOf("2026-02-26 00:00:00");
    /**
     * The operation date the admissible terminal's last active period should move to.
     */
    private static final Date OPERATION_DATE = Timestamp.valueOf("2026-03-25 00:00:00");

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void incrementsActiveTerminalOfAdmissibleSubscriptionOnly() {
        String code = "TCA_" + System.nanoTime();
        // The second terminal's period, 2025-12-26, differs from PERIOD, so its subscription's
        // wallet operation does not match it.
        Long[] terminalIds = Jpa.inNewTransaction(() -> new Long[] { store(code + "_OK", PERIOD), store(code + "_KO", Timestamp.valueOf("2025-12-26 00:00:00")) });

        // The job runs over the whole database, so both terminals stored above are candidates.
        JobRunner.run("TerminalCounterActivationIncreaseJob", Collections.emptyMap());

        Jpa.inNewTransaction(() -> {
            Terminal admissible = Jpa.entityManager().find(Terminal.class, terminalIds[0]);
            // The counter is expected to go from 3 to 4.
            assertEquals(4L, admissible.getCounterActivation());
            // Comparing epoch milliseconds avoids the mismatch between Timestamp and Date
            // equality.
            assertEquals(OPERATION_DATE.getTime(), admissible.getLastActivePeriod().getTime());
            assertEquals(3L, Jpa.entityManager().find(Terminal.class, terminalIds[1]).getCounterActivation());
            return null;
        });
    }

    @Test
    void subscriptionWithoutWalletOperationIsNotAdmissible() {
        String code = "TCA_" + System.nanoTime();
        // Both terminals share PERIOD and differ only in whether a wallet operation exists, so the
        // missing operation alone decides the outcome.
        Long[] terminalIds = Jpa.inNewTransaction(() -> new Long[] { store(code + "_OK", PERIOD), store(code + "_NOWO", PERIOD, false) });

        JobRunner.run("TerminalCounterActivationIncreaseJob", Collections.emptyMap());

        Jpa.inNewTransaction(() -> {
            assertEquals(4L, Jpa.entityManager().find(Terminal.class, terminalIds[0]).getCounterActivation());
            assertEquals(3L, Jpa.entityManager().find(Terminal.class, terminalIds[1]).getCounterActivation());
            return null;
        });
    }

    private static Long store(String code, Date lastActivePeriod) {
        // By default a wallet operation is stored.
        return store(code, lastActivePeriod, true);
    }

    /**
     * Must run inside an open transaction, because it persists through the current entity manager.
     * Every call builds a separate billing account, subscription and service, so terminals never
     * share a subscription.
     */
    private static Long store(String code, Date lastActivePeriod, boolean withWalletOperation) {
        EntityManager em = Jpa.entityManager();
        BillingAccount billingAccount = new BillingAccount();
        billingAccount.setCode(code);
        em.persist(billingAccount);
        Subscription subscription = new Subscription();
        subscription.setCode(code);
        em.persist(subscription);
        ServiceInstance serviceInstance = new ServiceInstance();
        serviceInstance.setCode("PR_SELF_DECLARATION");
        serviceInstance.setSubscription(subscription);
        em.persist(serviceInstance);
        if (withWalletOperation) {
            WalletOperation walletOperation = new WalletOperation();
            walletOperation.setCode("RC_" + code);
            walletOperation.setSubscription(subscription);
            // The operation's start date is PERIOD; a terminal matches only when its last active
            // period equals it.
            walletOperation.setStartDate(PERIOD);
            walletOperation.setOperationDate(OPERATION_DATE);
            em.persist(walletOperation);
        }
        Terminal terminal = new Terminal();
        terminal.setSerialNumber("SN_" + code);
        terminal.setBillingAccount(billingAccount);
        terminal.setServiceInstance(serviceInstance);
        terminal.setSubscription(subscription);
        // Counter 3 is the baseline that every assertion measures from.
        terminal.setCounterActivation(3L);
        terminal.setLastActivePeriod(lastActivePeriod);
        em.persist(terminal);
        // The caller keeps the id read after persist to reload the terminal once the job is done.
        return terminal.getId();
    }
}
