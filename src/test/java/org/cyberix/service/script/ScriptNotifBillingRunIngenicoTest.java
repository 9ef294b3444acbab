/*
 * Persists an empty billing run, runs the billing-run notification script on it, and reads its
 * SEND_STATUS custom field straight from the database to check it equals TO_SEND.
 */
package org.cyberix.service.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.cyberix.model.billing.BillingRun;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs ScriptNotifBillingRunIngenico through the start's script runner on a stored billing run. */
class ScriptNotifBillingRunIngenicoTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void marksTheNotifiedBillingRunToSend() {
        Long id = Jpa.inNewTransaction(() -> {
            BillingRun billingRun = new BillingRun();
            Jpa.entityManager().persist(billingRun);
            return billingRun.getId();
        });

        ScriptRunner.run("ScriptNotifBillingRunIngenico", Map.of(Script.CONTEXT_ENTITY, "@BillingRun#" + id));

        // In this native PostgreSQL query the colons of the ::json cast are escaped so they are
        // not read as named parameters, and the path takes element 0 of SEND_STATUS and returns
        // its string member as text.
        assertEquals("TO_SEND", Jpa.inNewTransaction(() -> (String) Jpa.entityManager()
            .createNativeQuery("select cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' from billing_billing_run where id = :id")
            .setParameter("id", id).getSingleResult()));
    }
}
