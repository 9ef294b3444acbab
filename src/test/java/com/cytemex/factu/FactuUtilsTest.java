/*
 * Checks, on a booted test platform, that a regularisation wallet operation unmarks the treated
 * operations of its subscription and period and reopens their EDRs. Setup commits a subscription,
 * a RATED EDR and a TREATED wallet operation with cf_wo_abo_reg set to true. A second transaction
 * runs markRelatedWosAsNotReg and then createAndUpdateEdrs, and a third reloads the rows to check
 * the result. Each step has its own transaction, so each one reads what the one before it
 * committed.
 */
package com.cytemex.factu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.billing.WalletOperationStatusEnum;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.rating.EDRStatusEnum;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FactuUtilsTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void unmarksTheRegularisedOperationsAndReopensTheirEdrs() {
        Date start = new Date(1_709_251_200_000L); // 2024-03-01
        Date end = new Date(1_711_929_600_000L); // 2024-04-01
        // Only ids leave this transaction; the later steps load the rows again by id.
        Long[] ids = Jpa.inNewTransaction(() -> {
            Subscription sub = new Subscription();
            // The nanoTime suffix makes the subscription code different on each run.
            sub.setCode("SUB-REG-" + System.nanoTime());
            Jpa.entityManager().persist(sub);
            EDR edr = new EDR();
            edr.setStatus(EDRStatusEnum.RATED);
            edr.setSubscription(sub);
            Jpa.entityManager().persist(edr);
            WalletOperation treated = new WalletOperation();
            treated.setStatus(WalletOperationStatusEnum.TREATED);
            treated.setSubscription(sub);
            treated.setStartDate(start);
            treated.setEndDate(end);
            treated.setEdr(edr);
            treated.setCfValue("cf_wo_abo_reg", true);
            Jpa.entityManager().persist(treated);
            return new Long[] { sub.getId(), treated.getId(), edr.getId() };
        });

        List<WalletOperation> woForEdrs = new ArrayList<>();
        StringBuilder report = new StringBuilder();
        Jpa.inNewTransaction(() -> {
            // The regularisation operation is never persisted: only its subscription and period
            // are set, and the test expects these to be enough to select the treated operation.
            WalletOperation regul = new WalletOperation();
            regul.setSubscription(Jpa.entityManager().find(Subscription.class, ids[0]));
            regul.setStartDate(start);
            regul.setEndDate(end);
            // The marking call must run first, because it fills woForEdrs, and createAndUpdateEdrs
            // then works on that list.
            FactuUtils.markRelatedWosAsNotReg(List.of(regul), woForEdrs, null);
            FactuUtils.createAndUpdateEdrs(woForEdrs, report);
            return null;
        });

        // Exactly the one treated operation is expected in the list, and nothing is expected in
        // the report.
        assertEquals(List.of(ids[1]), woForEdrs.stream().map(WalletOperation::getId).toList());
        assertEquals("", report.toString());
        Jpa.inNewTransaction(() -> {
            assertEquals(false, Jpa.entityManager().find(WalletOperation.class, ids[1]).getCfValue("cf_wo_abo_reg"));
            EDR cancelled = Jpa.entityManager().find(EDR.class, ids[2]);
            // The old EDR and the new OPEN EDR are expected to point at each other through
            // getHeaderEDR, and the new one must have a new id.
            EDR reopened = cancelled.getHeaderEDR();
            assertEquals(EDRStatusEnum.OPEN, reopened.getStatus());
            assertTrue(reopened.getId() != null && !reopened.getId().equals(ids[2]));
            assertEquals(cancelled.getId(), reopened.getHeaderEDR().getId());
            return null;
        });
    }
}
