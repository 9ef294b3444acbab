/*
 * Tests OcEliqScriptHelper against the booted database: export-operation tracking per export type
 * and day, and the choice of a subscription's last point of delivery. Each helper call runs in its
 * own Jpa.inNewTransaction, so each step commits before the next reads it. The export type carries
 * a nanoTime suffix so rows of earlier runs stay out of the lookups.
 */
package com.oc.eliq.script.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.PointOfDeliveryGridEnum;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.mediation.Access;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OcEliqScriptHelperTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void tracksOneExportOperationPerTypeAndDay() {
        String type = "PRICES_" + System.nanoTime();
        Date day = OcEliqScriptHelper.convertToDate(java.time.LocalDate.of(2024, 3, 5));
        // The first call for a type and day creates an operation, returned as a column map with
        // status IN_PROCESS.
        Map<String, Object> op = Jpa.inNewTransaction(() -> OcEliqScriptHelper.createOrUpdateOpExport(type, day, "EXP-1"));
        assertEquals("IN_PROCESS", op.get("status"));
        // A second call for the same type and day while the operation is IN_PROCESS must throw
        // ERR_ELIQ_211 naming the type.
        BusinessException again = assertThrows(BusinessException.class,
                () -> Jpa.inNewTransaction(() -> OcEliqScriptHelper.createOrUpdateOpExport(type, day, "EXP-2")));
        assertEquals("ERR_ELIQ_211- Jour déjà exporté TYPE_EXPORT: " + type, again.getMessage());

        // Once the operation is marked ERROR_EXPORT with a code and message, findOpToExport
        // returns it with its error_code.
        Jpa.inNewTransaction(() -> OcEliqScriptHelper.updateStatusOpExport(op, "ERROR_EXPORT", "ERR_FTP", "serveur injoignable"));
        List<Map<String, Object>> toRetry = Jpa.inNewTransaction(() -> OcEliqScriptHelper.findOpToExport(type));
        assertEquals(1, toRetry.size());
        assertEquals("ERR_FTP", toRetry.get(0).get("error_code"));

        // After an error, the same type and day reuse the existing row (same id) instead of
        // throwing.
        Map<String, Object> retried = Jpa.inNewTransaction(() -> OcEliqScriptHelper.createOrUpdateOpExport(type, day, "EXP-3"));
        assertEquals(((Number) op.get("id")).longValue(), ((Number) retried.get("id")).longValue());
        Jpa.inNewTransaction(() -> OcEliqScriptHelper.updateStatusOpExport(retried, "TO_EXPORT", null, null));
        // With status TO_EXPORT the row counts as the last success; the test expects export_id
        // still EXP-1 after the EXP-3 retry.
        Map<String, Object> last = Jpa.inNewTransaction(() -> OcEliqScriptHelper.getLastOpSuccess(type));
        assertEquals("EXP-1", last.get("export_id"));
        assertEquals("TO_EXPORT", last.get("status"));
    }

    @Test
    void takesTheOpenEndedAccessPointAsTheLastPod() {
        String s = String.valueOf(System.nanoTime());
        // Only the POD with the PRM-LAST code is persisted; the code referenced by the closed
        // access matches no row.
        Jpa.inNewTransaction(() -> {
            PointOfDeliveryElec pod = new PointOfDeliveryElec();
            pod.setCode("PRM-LAST-" + s);
            pod.setGrid(PointOfDeliveryGridEnum.IXNEBEX);
            Jpa.entityManager().persist(pod);
            return pod;
        });
        // The closed access has an end date and the open one has none; the open access's POD must
        // be returned.
        Access closed = new Access();
        closed.setEndDate(OcEliqScriptHelper.convertToDate(java.time.LocalDate.of(2024, 3, 5)));
        closed.setCfValue("cf_access_pod_id", new EntityReferenceWrapper(PointOfDeliveryElec.class.getName(), null, "PRM-OLD-" + s));
        Access open = new Access();
        open.setCfValue("cf_access_pod_id", new EntityReferenceWrapper(PointOfDeliveryElec.class.getName(), null, "PRM-LAST-" + s));
        Subscription subscription = new Subscription();
        subscription.getAccessPoints().add(closed);
        subscription.getAccessPoints().add(open);

        // The lookup needs a transaction; a null subscription returns null without one.
        PointOfDeliveryElec last = (PointOfDeliveryElec) Jpa.inNewTransaction(() -> OcEliqScriptHelper.getLastPOD(subscription));
        assertEquals("PRM-LAST-" + s, last.getCode());
        assertNull(OcEliqScriptHelper.getLastPOD(null));
    }
}
