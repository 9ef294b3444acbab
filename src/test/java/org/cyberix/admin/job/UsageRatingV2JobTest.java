/*
 * Checks that UsageRatingV2Job rates only the open EDRs whose type was given in its parametres
 * parameter. One subscription gets two open EDRs of quantity 7 that differ only in parameter6. The
 * job runs with the first type, and both EDRs and the resulting wallet operation are then read
 * back in a new transaction.
 */
package org.cyberix.admin.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.Subscription;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.rating.EDRStatusEnum;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** UsageRatingV2Job through the start's job runner: rates the open EDRs of the types given as job parameter into wallet operations. */
class UsageRatingV2JobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void ratesOpenEdrsOfTheGivenTypesOnly() {
        String code = "URV2_" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Subscription subscription = new Subscription();
            subscription.setCode(code);
            em.persist(subscription);
            // ids[0] has the type passed to the job; ids[1] has a type that is not passed.
            return new Long[] { store(subscription, code, "T_" + code), store(subscription, code, "OTHER_" + code) };
        });

        JobExecutionResultImpl result = JobRunner.run("UsageRatingV2Job", Map.of("code", code, "parametres", "T_" + code));

        // A count of 1 items to process shows the other EDR is left out of the selection, rather
        // than picked up and then failed.
        assertEquals(1, result.getNbItemsToProcess());
        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            assertEquals(EDRStatusEnum.RATED, em.find(EDR.class, ids[0]).getStatus());
            assertEquals(EDRStatusEnum.OPEN, em.find(EDR.class, ids[1]).getStatus());
            // The wallet operation keeps the EDR's quantity of 7 and takes its code from
            // parameter1; getSingleResult also requires exactly one such operation.
            assertEquals(0, new BigDecimal("7").compareTo(em.createQuery("select w.quantity from WalletOperation w where w.code = :c", BigDecimal.class)
                .setParameter("c", "CH_" + code).getSingleResult()));
            return null;
        });
    }

    /**
     * Uses the caller's transaction; the subscription must already be persisted.
     */
    private static Long store(Subscription subscription, String code, String type) {
        EDR edr = new EDR();
        edr.setSubscription(subscription);
        edr.setStatus(EDRStatusEnum.OPEN);
        edr.setAccessCode(code);
        edr.setParameter1("CH_" + code);
        edr.setParameter6(type);
        edr.setQuantity(new BigDecimal("7"));
        edr.setEventDate(new java.util.Date());
        Jpa.entityManager().persist(edr);
        return edr.getId();
    }
}
