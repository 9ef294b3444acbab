/*
 * Persists a bare invoice with a unique number, runs the invoice notification script on it, and
 * checks in the database that its send-status custom field reads TO_SEND.
 */
package org.cyberix.service.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.cyberix.model.billing.Invoice;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs ScriptNotifInvoiceIngenico through the start's script runner on a stored invoice. */
class ScriptNotifInvoiceIngenicoTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void marksTheNotifiedInvoiceToSendToBiztalk() {
        Long id = Jpa.inNewTransaction(() -> {
            Invoice invoice = new Invoice();
            // The nanoTime suffix keeps the invoice number from matching invoices left by earlier
            // runs.
            invoice.setInvoiceNumber("SNII-" + System.nanoTime());
            Jpa.entityManager().persist(invoice);
            return invoice.getId();
        });

        ScriptRunner.run("ScriptNotifInvoiceIngenico", Map.of(Script.CONTEXT_ENTITY, "@Invoice#" + id));

        // Same shape as the billing-run check: the cast colons are escaped, and element 0 of the
        // field is read as a string.
        assertEquals("TO_SEND", Jpa.inNewTransaction(() -> (String) Jpa.entityManager()
            .createNativeQuery("select cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' from billing_invoice where id = :id")
            .setParameter("id", id).getSingleResult()));
    }
}
