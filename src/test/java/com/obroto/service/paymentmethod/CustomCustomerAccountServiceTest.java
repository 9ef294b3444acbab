/*
 * Tests getNextRUM of CustomCustomerAccountService for a customer code new to the database. With
 * no mandate stored it must return code-M-1. After mandates code-M-1, code-M-2 and code0-M-1 are
 * persisted it must return code-M-3, so a code that only begins with the customer code is not
 * counted.
 */
package com.obroto.service.paymentmethod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.cyberix.model.payments.DDPaymentMethod;
import org.cyberix.start.Jpa;
import org.cyberix.start.Platform;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CustomCustomerAccountServiceTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void givesTheNextMandateReferenceOfTheCustomer() {
        // nanoTime makes a customer code with no stored mandates.
        String customer = "CUST" + System.nanoTime();
        // The service comes from the platform's container, so its injections are in place.
        CustomCustomerAccountService service = Platform.boot().select(CustomCustomerAccountService.class).get();
        assertEquals(customer + "-M-1", Jpa.inNewTransaction(() -> service.getNextRUM(customer)));

        Jpa.inNewTransaction(() -> {
            // The third id begins with the customer code plus "0" and must not raise the count.
            for (String rum : new String[] { customer + "-M-1", customer + "-M-2", customer + "0-M-1" }) {
                DDPaymentMethod mandate = new DDPaymentMethod();
                mandate.setMandateIdentification(rum);
                Jpa.entityManager().persist(mandate);
            }
            return null;
        });
        assertEquals(customer + "-M-3", Jpa.inNewTransaction(() -> service.getNextRUM(customer)));
    }
}
