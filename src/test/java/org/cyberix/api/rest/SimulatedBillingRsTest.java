/*
 * Stores a subscription, a simulated charge and a simulated operation, and for the first test also
 * a billed rated transaction on an invoice. It then posts one period to the simulation endpoints
 * through post. simulatedBilling must return the operation's figures, and ratedConsumption the
 * rated transaction's. An unknown subscription gets an error naming it, and the front variant
 * refuses the same roles header. The second test sends the subscription code in lower case and
 * still expects the operation.
 */
package org.cyberix.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;

import org.cyberix.model.SimulatedCharge;
import org.cyberix.model.SimulatedOperation;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.RatedTransactionOther;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/** POST /simulation/simulatedBilling over HTTP sums the stored simulated operations of the period, /ratedConsumption the billed ones; the front variant checks its role. */
class SimulatedBillingRsTest {

    /**
     * Sends a POST carrying a fixed X-Cyberix-User header and the given X-Cyberix-Roles header,
     * and returns the response whatever its status.
     */
    static HttpResponse<String> post(String path, String json, String roles) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestPlatform.serve() + path)).header("Content-Type", "application/json")
            .header("X-Cyberix-User", "simu").header("X-Cyberix-Roles", roles).POST(HttpRequest.BodyPublishers.ofString(json)).build(),
            HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void sumsStoredOperationsOfThePeriodAndRefusesUnknownSubscription() throws Exception {
        TestPlatform.boot();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Jpa.inNewTransaction(() -> {
            UserAccount ua = new UserAccount();
            ua.setCode("UA_REST_SIMU");
            Jpa.entityManager().persist(ua);
            Subscription subscription = new Subscription();
            subscription.setCode("SUB_REST_SIMU");
            subscription.setSubscriptionDate(day.parse("2023-01-01"));
            subscription.setUserAccount(ua);
            Jpa.entityManager().persist(subscription);
            Invoice invoice = new Invoice();
            invoice.setInvoiceNumber("INV_REST_SIMU");
            invoice.setInvoiceDate(day.parse("2024-02-05"));
            Jpa.entityManager().persist(invoice);
            // The rated transaction is BILLED and is linked to the user account and the invoice by
            // id, not by entity reference. ratedConsumption must report its quantity 77 and amount
            // 10, which differ from the simulated 310 and 50.
            RatedTransactionOther rt = new RatedTransactionOther();
            rt.setCode("RT_REST_SIMU");
            rt.setStatus("BILLED");
            rt.setUserAccountId(ua.getId());
            rt.setInvoiceId(invoice.getId());
            rt.setStartDate(day.parse("2024-01-01"));
            rt.setEndDate(day.parse("2024-01-31"));
            rt.setUsageDate(day.parse("2024-01-31"));
            rt.setQuantity(new BigDecimal("77"));
            rt.setAmountWithTax(new BigDecimal("12"));
            rt.setAmountWithoutTax(new BigDecimal("10"));
            Jpa.entityManager().persist(rt);
            // The charge links charge code CH_REST_SIMU, which is also the operation's code, to rt
            // code RT_REST_SIMU. Quantity and amount simulation are on, and day-number simulation
            // is off.
            SimulatedCharge charge = new SimulatedCharge();
            charge.setChargeCode("CH_REST_SIMU");
            charge.setRtCode("RT_REST_SIMU");
            charge.setSimulated(true);
            charge.setSimulationQuantity(true);
            charge.setSimulationAmount(true);
            charge.setSimulationDayNumberAbo(false);
            Jpa.entityManager().persist(charge);
            // The operation names its subscription by code string, and its start and end equal the
            // posted period; simulatedBilling must return its quantity 310 and amount 50.
            SimulatedOperation operation = new SimulatedOperation();
            operation.setCode("CH_REST_SIMU");
            operation.setSubscription("SUB_REST_SIMU");
            operation.setStartDate(day.parse("2024-01-01"));
            operation.setEndDate(day.parse("2024-01-31"));
            operation.setCreationDate(day.parse("2024-02-01"));
            operation.setQuantity(new BigDecimal("310"));
            operation.setAmountWithTax(new BigDecimal("62"));
            operation.setAmountWithoutTax(new BigDecimal("50"));
            Jpa.entityManager().persist(operation);
            return null;
        });
        // A single period, periodId 1, whose bounds equal the stored operation's start and end
        // dates.
        String period = "\"periods\":[{\"periodId\":\"1\",\"from\":\"2024-01-01\",\"to\":\"2024-01-31\"}]";

        // The roles header is the same for every call in this test; simulatedBilling answers 200
        // with it.
        HttpResponse<String> simulated = post("/simulation/simulatedBilling", "{\"subscriptionCode\":\"SUB_REST_SIMU\"," + period + "}", "");
        assertEquals(200, simulated.statusCode(), simulated.body());
        assertTrue(simulated.body().contains("\"quantity\":310") && simulated.body().contains("\"amountWithoutTax\":50"), simulated.body());

        // ratedConsumption also takes a usageDate and an invoiceDate, and its answer must carry
        // the rated transaction's 77 and 10 rather than the simulated figures.
        HttpResponse<String> rated = post("/simulation/ratedConsumption",
            "{\"subscriptionCode\":\"SUB_REST_SIMU\",\"usageDate\":\"2024-02-01\",\"invoiceDate\":\"2024-02-28\"," + period + "}", "");
        assertTrue(rated.body().contains("\"quantity\":77") && rated.body().contains("\"amountWithoutTax\":10"), rated.body());

        // No status code is asserted for an unknown code, only the message that names it.
        HttpResponse<String> unknown = post("/simulation/simulatedBilling", "{\"subscriptionCode\":\"SUB_REST_NONE\"," + period + "}", "");
        assertTrue(unknown.body().contains("No subscription found with code SUB_REST_NONE"), unknown.body());

        // With the same roles header that simulatedBilling accepted, the front variant answers 400
        // with a role message.
        HttpResponse<String> front = post("/simulation/simulatedBillingFront", "{\"subscriptionCode\":\"SUB_REST_SIMU\"," + period + "}", "");
        assertEquals(400, front.statusCode(), front.body());
        assertTrue(front.body().contains("User does not have required role"), front.body());
    }

    @Test
    void findsTheOperationsOfASubscriptionGivenInLowerCase() throws Exception {
        TestPlatform.boot();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Jpa.inNewTransaction(() -> {
            Subscription subscription = new Subscription();
            subscription.setCode("SUB_REST_CASE");
            subscription.setSubscriptionDate(day.parse("2023-01-01"));
            Jpa.entityManager().persist(subscription);
            SimulatedCharge charge = new SimulatedCharge();
            charge.setChargeCode("CH_REST_CASE");
            charge.setSimulated(true);
            charge.setSimulationQuantity(true);
            charge.setSimulationAmount(true);
            charge.setSimulationDayNumberAbo(false);
            Jpa.entityManager().persist(charge);
            SimulatedOperation operation = new SimulatedOperation();
            operation.setCode("CH_REST_CASE");
            operation.setSubscription("SUB_REST_CASE");
            operation.setStartDate(day.parse("2024-01-01"));
            operation.setEndDate(day.parse("2024-01-31"));
            operation.setCreationDate(day.parse("2024-02-01"));
            operation.setQuantity(new BigDecimal("310"));
            operation.setAmountWithTax(new BigDecimal("62"));
            operation.setAmountWithoutTax(new BigDecimal("50"));
            Jpa.entityManager().persist(operation);
            return null;
        });

        // The code is sent in lower case but stored in upper case, so the operations must still be
        // found and returned with 310 and 50.
        HttpResponse<String> simulated = post("/simulation/simulatedBilling",
            "{\"subscriptionCode\":\"sub_rest_case\",\"periods\":[{\"periodId\":\"1\",\"from\":\"2024-01-01\",\"to\":\"2024-01-31\"}]}", "");
        assertTrue(simulated.body().contains("\"quantity\":310") && simulated.body().contains("\"amountWithoutTax\":50"), simulated.body());
    }
}
