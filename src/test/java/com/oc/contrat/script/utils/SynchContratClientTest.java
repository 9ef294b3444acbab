/*
 * Checks that the customer extract returns customers updated after the last export date and leaves
 * out older ones. Each test persists a title and customers with explicit created and updated
 * dates, then calls findDataCustomer in a new transaction. Rows are matched by customer code
 * because the table also holds data from other runs.
 */
package com.oc.contrat.script.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.cyberix.model.Auditable;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.shared.ContactInformation;
import org.cyberix.model.shared.Name;
import org.cyberix.model.shared.Title;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SynchContratClientTest {

    /**
     * Milliseconds in one day, used to place audit dates relative to now.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void returnsCustomersChangedSinceTheLastExport() {
        String suffix = String.valueOf(System.nanoTime());
        long now = System.currentTimeMillis();
        Jpa.inNewTransaction(() -> {
            Title title = new Title();
            title.setCode("MME" + suffix);
            title.setDescription("Madame");
            Jpa.entityManager().persist(title);
            // Both customers were created 40 days ago; the first was updated 5 days ago and the
            // second 30 days ago. With the cutoff at 10 days ago, only the first qualifies.
            Jpa.entityManager().persist(customer("CUS-REC-" + suffix, title, new Date(now - 40 * DAY), new Date(now - 5 * DAY)));
            Jpa.entityManager().persist(customer("CUS-OLD-" + suffix, title, new Date(now - 40 * DAY), new Date(now - 30 * DAY)));
            return null;
        });
        List<Object[]> rows = Jpa.inNewTransaction(() -> SynchContratClient.findDataCustomer(new Date(now - 10 * DAY)));
        Object[] recent = rows.stream().filter(r -> ("CUS-REC-" + suffix).equals(r[0])).findFirst().orElseThrow();
        // Each row holds, in order, the code, title description, first name, last name, email and
        // mobile.
        assertArrayEquals(new Object[] { "CUS-REC-" + suffix, "Madame", "Anne", "Durand", "anne@example.org", "0612345678" }, recent);
        assertFalse(rows.stream().anyMatch(r -> ("CUS-OLD-" + suffix).equals(r[0])));
    }

    @Test
    void returnsCustomersChangedEarlierTodayWhenTheLastExportWasBefore() {
        String suffix = String.valueOf(System.nanoTime());
        long now = System.currentTimeMillis();
        Jpa.inNewTransaction(() -> {
            Title title = new Title();
            title.setCode("MME" + suffix);
            title.setDescription("Madame");
            Jpa.entityManager().persist(title);
            // This customer is updated at the current instant, which checks that a change made
            // today is still picked up when the cutoff lies days earlier.
            Jpa.entityManager().persist(customer("CUS-TODAY-" + suffix, title, new Date(now - 40 * DAY), new Date(now)));
            return null;
        });
        List<Object[]> rows = Jpa.inNewTransaction(() -> SynchContratClient.findDataCustomer(new Date(now - 10 * DAY)));
        assertTrue(rows.stream().anyMatch(r -> ("CUS-TODAY-" + suffix).equals(r[0])));
    }

    /**
     * Builds an unsaved customer with fixed name and contact data. The Auditable is set by hand so
     * each test chooses both audit dates.
     */
    private static Customer customer(String code, Title title, Date created, Date updated) {
        Customer c = new Customer();
        c.setCode(code);
        c.setName(new Name(title, "Anne", "Durand"));
        ContactInformation contact = new ContactInformation();
        contact.setEmail("anne@example.org");
        contact.setMobile("0612345678");
        c.setContactInformation(contact);
        Auditable auditable = new Auditable();
        auditable.setCreated(created);
        auditable.setUpdated(updated);
        c.setAuditable(auditable);
        return c;
    }
}
