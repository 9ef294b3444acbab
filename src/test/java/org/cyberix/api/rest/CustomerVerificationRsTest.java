/*
 * Boots the platform, stores a customer with a contact e-mail, then calls the check endpoint three
 * times through the GET helper of AccessVerificationRsTest: with a known e-mail, with an unknown
 * one, and with no role.
 */
package org.cyberix.api.rest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cyberix.model.crm.Customer;
import org.cyberix.model.shared.ContactInformation;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/** GET /ve/customer/check/{email} over HTTP: IbisCustomerApi finds the stored customer by e-mail, for its role only. */
class CustomerVerificationRsTest {

    @Test
    void findsStoredCustomerByEmailForTheTunnelRoleOnly() throws Exception {
        TestPlatform.boot();
        // The customer is persisted in its own transaction before any HTTP call, so the served
        // lookup runs against stored data.
        Jpa.inNewTransaction(() -> {
            Customer customer = new Customer();
            customer.setCode("CUST_REST_CHECK");
            ContactInformation contact = new ContactInformation();
            contact.setEmail("check.rest@example.org");
            customer.setContactInformation(contact);
            Jpa.entityManager().persist(customer);
            return null;
        });

        String found = AccessVerificationRsTest.get("/ve/customer/check/check.rest@example.org", "roleTunnelSouscription");
        assertTrue(found.contains("\"status\":\"SUCCESS\""), found);

        String unknown = AccessVerificationRsTest.get("/ve/customer/check/none.rest@example.org", "roleTunnelSouscription");
        assertTrue(unknown.contains("\"status\":\"FAIL\"") && unknown.contains("ENTITY_DOES_NOT_EXISTS_EXCEPTION"), unknown);

        // With a null role the call must fail, and the failure text names roleTunnelSouscription,
        // the role the other two calls send.
        String refused = AccessVerificationRsTest.get("/ve/customer/check/check.rest@example.org", null);
        assertTrue(refused.contains("\"status\":\"FAIL\"") && refused.contains("roleTunnelSouscription"), refused);
    }
}
