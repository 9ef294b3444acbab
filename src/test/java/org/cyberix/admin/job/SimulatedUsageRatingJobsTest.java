/*
 * Checks two simulation rating jobs against the same setup: a subscription whose code is also its
 * rating group, and two open simulated EDRs on it that differ only in parameter6.
 * ratesSimulatedEdrs stores this data, runs the named job with that rating group, and then reads
 * back both EDRs and the simulated wallet operation of the first one in a fresh
 * Jpa.inNewTransaction call. Each test passes a nanoTime-based code, so its rows and rating group
 * stay apart from the rows of other runs that share the database.
 */
package org.cyberix.admin.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.SimulatedEdr;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.rating.EDRStatusEnum;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CustomURSimJob and UsageRatingSimV2Job through the start's job runner: the open simulated EDRs (parameter6 SIMULEE) of the
 * rating group given become RATED with their simulated wallet operation; an EDR of another type stays OPEN.
 */
class SimulatedUsageRatingJobsTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void customURSimJobRatesSimulatedEdrsOfTheRatingGroup() {
        ratesSimulatedEdrs("CustomURSimJob", "URSIM_" + System.nanoTime());
    }

    @Test
    void usageRatingSimV2JobRatesSimulatedEdrsOfTheRatingGroup() {
        ratesSimulatedEdrs("UsageRatingSimV2Job", "URSIMV2_" + System.nanoTime());
    }

    private static void ratesSimulatedEdrs(String job, String code) {
        Long[] ids = Jpa.inNewTransaction(() -> {
            Subscription subscription = new Subscription();
            subscription.setCode(code);
            subscription.setRatingGroup(code);
            Jpa.entityManager().persist(subscription);
            // ids[0] is the SIMULEE EDR and ids[1] the REELLE one; the assertions below depend on
            // this order.
            return new Long[] { store(subscription, code, "SIMULEE"), store(subscription, code, "REELLE") };
        });

        JobExecutionResultImpl result = JobRunner.run(job, Map.of("code", code, "ratingGroup", code));

        // Exactly one item, the SIMULEE EDR, must count as correctly processed; the job's report
        // is the assertion message, so a failure shows the job's own account.
        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            assertEquals(EDRStatusEnum.RATED, em.find(SimulatedEdr.class, ids[0]).getStatus());
            assertEquals(EDRStatusEnum.OPEN, em.find(SimulatedEdr.class, ids[1]).getStatus());
            // getSingleResult also fails when the job wrote no operation for the rated EDR, or
            // more than one; the expected code is the EDR's parameter1.
            assertEquals("CH_" + code, em.createQuery("select w.code from SimulatedWalletOperation w where w.edrId = :id", String.class)
                .setParameter("id", ids[0]).getSingleResult());
            return null;
        });
    }

    /**
     * Persists an open EDR with quantity 3 and the given parameter6 type. It uses the caller's
     * transaction, and the subscription must already be persisted because its id is copied here.
     */
    private static Long store(Subscription subscription, String code, String type) {
        SimulatedEdr edr = new SimulatedEdr();
        edr.setSubscriptionId(subscription.getId());
        edr.setStatus(EDRStatusEnum.OPEN);
        edr.setAccessCode(code);
        edr.setParameter1("CH_" + code);
        edr.setParameter6(type);
        edr.setQuantity(new BigDecimal("3"));
        edr.setEventDate(new java.util.Date());
        Jpa.entityManager().persist(edr);
        return edr.getId();
    }
}
