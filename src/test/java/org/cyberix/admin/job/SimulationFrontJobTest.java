/*
 * Checks SimulationFrontJob on simulated provisions in two ways: which provisions of a processing
 * operation get frontData set, and which tariff rows price the portal view built for an energy
 * provision. Each test stores its rows through Jpa.inNewTransaction, runs the job with no
 * parameters, asserts that no item failed, and reads the results back in another transaction.
 * nanoTime values give each test its own processing operation, subscription code and time slot.
 */
package org.cyberix.admin.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;

import javax.persistence.EntityManager;

import org.cyberix.model.SimulatedPortalView;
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
        // Both provisions share one processing operation id; ids[0] is the TURPE one and ids[1]
        // the ABO one.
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

    @Test
    void pricesEnergyAndSubscriptionFromTheLatestDatedRowRatherThanTheOpenStartOne() {
        long ot = System.nanoTime();
        String slot = "HP" + ot;
        Long id = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            // Two consumption rows for the test's slot that differ only in valid_from: the row
            // with a null valid_from costs 1 per kWh and the dated row costs 2. The slot is unique
            // to this run, so no other rows match.
            em.createNativeQuery("insert into tab_conso_four (energie, classe_temporelle_four, niv_prix, puiss_min, puiss_max, valid_from, prix_conso_kwh_ttc, prix_conso_trv_kwh_ttc)"
                + " values ('ELEC', ?1, 'N1', 0, 36, null, 1, 1), ('ELEC', ?1, 'N1', 0, 36, '2024-01-01', 2, 2)").setParameter(1, slot).executeUpdate();
            // The same pairing for the subscription price: 0 a year on the row with a null
            // valid_from, 366 on the dated row.
            em.createNativeQuery("insert into tab_abo_four (energie, opt_tarif, puiss_min, puiss_max, valid_from, prix_abo_annuel_ttc, prix_abo_trv_annuel_ttc)"
                + " values ('ELEC', ?1, 0, 36, null, 0, 0), ('ELEC', ?1, 0, 36, '2024-01-01', 366, 366)").setParameter(1, slot).executeUpdate();
            SimulatedProvision energy = new SimulatedProvision();
            energy.setCode("CH_AQ_USG_CONSO_ENERGIE");
            energy.setSubscriptionCode("SUB_FRONT_" + ot);
            energy.setPdl("PDL_FRONT");
            energy.setProcessingOperationId(ot);
            energy.setFrontData(false);
            // Time slot and tariff option both carry the slot, and level N1 with power 6 falls
            // inside the rows' 0 to 36 range, so this provision matches the rows inserted above.
            energy.setTimeSlot(slot);
            energy.setPriceLevel("N1");
            energy.setTariffOption(slot);
            energy.setSubscribedPower(new BigDecimal("6"));
            energy.setStartDate(java.sql.Date.valueOf("2024-03-01"));
            energy.setEndDate(java.sql.Date.valueOf("2024-03-10"));
            // 100 kWh at the dated row's price of 2 gives the expected 200; the row with a null
            // valid_from would give 100.
            energy.setQuantity(new BigDecimal("100"));
            em.persist(energy);
            return energy.getId();
        });

        JobExecutionResultImpl result = JobRunner.run("SimulationFrontJob", Collections.emptyMap());

        assertEquals(0, result.getNbItemsProcessedWithError(), result.getReport());
        SimulatedPortalView view = Jpa.inNewTransaction(() -> Jpa.entityManager()
            .createQuery("select v from SimulatedPortalView v where v.simulationProvisionId = :id", SimulatedPortalView.class).setParameter("id", id).getSingleResult());
        // compareTo ignores scale, so 200.00 passes as well as 200.
        assertEquals(0, new BigDecimal("200").compareTo(view.getConsumptionAmountTtc()), String.valueOf(view.getConsumptionAmountTtc()));
        // The expected 10 equals the dated row's 366 a year at 1 a day over the provision's ten
        // calendar days; the row with a null valid_from, at 0 a year, would give 0.
        assertEquals(0, new BigDecimal("10").compareTo(view.getAmountTtc()), String.valueOf(view.getAmountTtc()));
    }

    /**
     * Persists a provision with only its code, subscription code, PDL, operation id and frontData
     * false. It relies on the caller's transaction and on persist assigning the id it returns.
     */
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
