/*
 * Checks POST /ve/billedConsumption over HTTP. The test stores a billing account, user account and
 * subscription with one invoice, a rated transaction of quantity 123 billed on that invoice, and a
 * simulated charge with the same RT code. A request for the subscription over a window covering
 * the transaction's dates must answer SUCCESS with the invoice number, the quantity and UNPAID. A
 * request for an unknown subscription code must answer ERR_DATA naming that code.
 */
package org.cyberix.api.rest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;

import org.cyberix.model.SimulatedCharge;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceType;
import org.cyberix.model.billing.RatedTransactionOther;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/** POST /ve/billedConsumption over HTTP answers the stored invoice of the subscription with its rated quantity; unknown code is ERR_DATA. */
class BilledConsumptionRsTest {

    @Test
    void answersInvoicedQuantityOfStoredSubscriptionAndReportsUnknownCode() throws Exception {
        TestPlatform.boot();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Everything is stored in one transaction so the endpoint sees the full chain at once.
        Jpa.inNewTransaction(() -> {
            BillingAccount ba = new BillingAccount();
            ba.setCode("BA_REST_BILLED");
            Jpa.entityManager().persist(ba);
            UserAccount ua = new UserAccount();
            ua.setCode("UA_REST_BILLED");
            ua.setBillingAccount(ba);
            Jpa.entityManager().persist(ua);
            Subscription subscription = new Subscription();
            subscription.setCode("SUB_REST_BILLED");
            subscription.setSubscriptionDate(day.parse("2023-01-01"));
            subscription.setUserAccount(ua);
            Jpa.entityManager().persist(subscription);
            InvoiceType type = new InvoiceType();
            type.setCode("COM_REST_BILLED");
            Jpa.entityManager().persist(type);
            Invoice invoice = new Invoice();
            invoice.setInvoiceNumber("INV_REST_BILLED");
            invoice.setInvoiceType(type);
            invoice.setBillingAccount(ba);
            Jpa.entityManager().persist(invoice);
            // The simulated charge shares the rated transaction's code RT_REST_BILLED and has
            // simulationQuantity set.
            SimulatedCharge charge = new SimulatedCharge();
            charge.setRtCode("RT_REST_BILLED");
            charge.setSimulationQuantity(true);
            Jpa.entityManager().persist(charge);
            RatedTransactionOther rt = new RatedTransactionOther();
            rt.setCode("RT_REST_BILLED");
            // The transaction spans January 2024, inside the requested range of 2024-01-01 to
            // 2024-03-31.
            rt.setStartDate(day.parse("2024-01-01"));
            rt.setEndDate(day.parse("2024-01-31"));
            rt.setQuantity(new BigDecimal("123"));
            // The transaction is linked to the invoice by id, which is how the response can name
            // INV_REST_BILLED.
            rt.setInvoiceId(invoice.getId());
            Jpa.entityManager().persist(rt);
            return null;
        });

        HttpResponse<String> billed = ModifySubscriptionRsTest.send("POST", "/ve/billedConsumption/",
            "{\"subscriptionCode\":\"SUB_REST_BILLED\",\"startDate\":\"2024-01-01\",\"endDate\":\"2024-03-31\"}");
        // No payment is stored for the invoice, and the body is expected to show UNPAID along with
        // the quantity 123.
        assertTrue(billed.body().contains("\"status\":\"SUCCESS\"") && billed.body().contains("\"invoiceNumber\":\"INV_REST_BILLED\"")
            && billed.body().contains("\"quantity\":123") && billed.body().contains("UNPAID"), billed.body());

        HttpResponse<String> unknown = ModifySubscriptionRsTest.send("POST", "/ve/billedConsumption/",
            "{\"subscriptionCode\":\"SUB_REST_NONE\",\"startDate\":\"2024-01-01\",\"endDate\":\"2024-03-31\"}");
        // The unknown code must come back as ERR_DATA, with a message that names it.
        assertTrue(unknown.body().contains("ERR_DATA") && unknown.body().contains("No subscription of code SUB_REST_NONE"), unknown.body());
    }
}
