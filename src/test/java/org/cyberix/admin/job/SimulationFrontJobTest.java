package org.cyberix.admin.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import javax.persistence.EntityManager;

import org.cyberix.model.SimulatedProvision;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SimulationFrontJob through the start's job runner: of a processing operation's provisions, the TURPE one is marked as front
 * data and one of a period without energy consumption is left as it is.
 */
class SimulationFrontJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void marksTurpeProvisionAsFrontDataAndIgnoresPeriodWithoutEnergy() {
        long ot = System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> new Long[] { store("CH_AQ_USG_CONSO_TURPE", ot), store("CH_AQ_USG_ABO", ot) });

        JobExecutionResultImpl result = JobRunner.run("SimulationFrontJob", Collections.emptyMap());

        assertEquals(0, result.getNbItemsProcessedWithError(), result.getReport());
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            assertEquals(Boolean.TRUE, em.find(SimulatedProvision.class, ids[0]).getFrontData());
            assertEquals(Boolean.FALSE, em.find(SimulatedProvision.class, ids[1]).getFrontData());
            return null;
        });
    }

    private static Long store(String code, long processingOperationId) {
        SimulatedProvision provision = new SimulatedProvision();
        provision.setCode(code);
        provision.setSubscriptionCode("SUB_FRONT_" + processingOperationId);
        provision.setPdl("PDL_FRONT");
        provision.setProcessingOperationId(processingOperationId);
        provision.setFrontData(false);
        Jpa.entityManager().persist(provision);
        return provision.getId();
    }
}
