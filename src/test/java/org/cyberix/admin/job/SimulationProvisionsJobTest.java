/*
 * Checks that SimulationProvisionsJob turns an open simulated wallet operation into a simulated
 * provision and removes the operation. The test stores a subscription, a charge instance and the
 * operation in one transaction and runs the job with no parameters. It then looks up the provision
 * by the subscription's code and the operation by its id, each lookup in its own transaction. The
 * operation's custom field values supply the provision's PDL and price level.
 */
package org.cyberix.admin.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import javax.persistence.EntityManager;

import org.cyberix.model.SimulatedWalletOperation;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperationStatusEnum;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SimulationProvisionsJob through the start's job runner: an open simulated wallet operation becomes a simulated provision and is deleted. */
class SimulationProvisionsJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void turnsOpenSimulatedOperationIntoProvisionAndDeletesIt() {
        // nanoTime keeps the subscription and charge codes apart from those of other runs, so the
        // provision lookup by subscription code finds a single row.
        String code = "SIMPROV_" + System.nanoTime();
        Long woId = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            // Operations other tests left open are cancelled, so no lot of theirs fails together with this test's operation.
            em.createQuery("update SimulatedWalletOperation wo set wo.status = :canceled where wo.status in :statuses")
                .setParameter("canceled", WalletOperationStatusEnum.CANCELED)
                .setParameter("statuses", java.util.Arrays.asList(WalletOperationStatusEnum.OPEN, WalletOperationStatusEnum.TREATED)).executeUpdate();
            Subscription subscription = new Subscription();
            subscription.setCode(code);
            em.persist(subscription);
            ChargeInstance charge = new ChargeInstance();
            charge.setCode("CH_" + code);
            charge.setDescription("Abonnement");
            em.persist(charge);
            SimulatedWalletOperation wo = new SimulatedWalletOperation();
            wo.setCode("CH_" + code);
            wo.setSubscriptionId(subscription.getId());
            wo.setChargeInstanceId(charge.getId());
            wo.setStatus(WalletOperationStatusEnum.OPEN);
            CustomFieldValues cf = new CustomFieldValues();
            // These two values are the ones checked later: cf_wo_id_prm is expected as the
            // provision's pdl and cf_wo_niveau_prix as its priceLevel.
            cf.setValue("cf_wo_id_prm", "PDL_" + code);
            cf.setValue("cf_wo_niveau_prix", "BASE");
            wo.setCfValues(cf);
            em.persist(wo);
            return wo.getId();
        });

        // The job result is not checked; the assertions below read the database instead.
        JobRunner.run("SimulationProvisionsJob", Collections.emptyMap());

        // getSingleResult fails when no provision, or more than one, exists for the subscription
        // code.
        Object[] provision = Jpa.inNewTransaction(() -> (Object[]) Jpa.entityManager()
            .createQuery("select p.code, p.pdl, p.priceLevel from SimulatedProvision p where p.subscriptionCode = :c").setParameter("c", code).getSingleResult());
        assertEquals("CH_" + code, provision[0]);
        assertEquals("PDL_" + code, provision[1]);
        assertEquals("BASE", provision[2]);
        // A null from find means the operation row no longer exists, not merely that its status
        // changed.
        assertNull(Jpa.inNewTransaction(() -> Jpa.entityManager().find(SimulatedWalletOperation.class, woId)));
    }
}
