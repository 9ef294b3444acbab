/*
 * Drives the ekko endpoints over HTTP against the served runtime. Reference rows are stored first
 * through Jpa, and results are checked in fresh transactions. The first test moves a user
 * account's subscription to the NO_INVOICING billing cycle and expects a blank customer code to be
 * refused. The second places an order and applies a further charge to it. It then checks the
 * prices and labels kept as custom field values and the wallet operations that were created.
 */
package org.cyberix.api.rest.ekko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** POST /ekko/disableInvoicing, /ekko/order and /ekko/applyCharges over HTTP on the served runtime. */
class CommandeRsTest {

    private static String base;

    @BeforeAll
    static void serve() throws Exception {
        base = TestPlatform.serve();
    }

    private static String post(String path, String json) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path))
            .header("Content-Type", "application/json").header("Accept", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
            HttpResponse.BodyHandlers.ofString());
        // Refusals are expected as 200 too, with SUCCESS or FAIL carried in the body's status
        // field.
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    @Test
    void movesEverySubscriptionOfCustomerToNoInvoicingCycleAndRefusesBlankCustomerCode() throws Exception {
        Long subscriptionId = Jpa.inNewTransaction(() -> {
            // The cycle is created only when no row has that code yet, so repeated runs over the
            // same database do not add a duplicate.
            if (Jpa.entityManager().createQuery("select b from BillingCycle b where b.code = 'NO_INVOICING'").getResultList().isEmpty()) {
                BillingCycle cycle = new BillingCycle();
                cycle.setCode("NO_INVOICING");
                Jpa.entityManager().persist(cycle);
            }
            UserAccount account = new UserAccount();
            account.setCode("UA_EKKO_REST");
            Jpa.entityManager().persist(account);
            Subscription subscription = new Subscription();
            subscription.setCode("SUB_EKKO_REST");
            subscription.setUserAccount(account);
            Jpa.entityManager().persist(subscription);
            return subscription.getId();
        });

        String done = post("/ekko/disableInvoicing", "{\"customerCode\":\"UA_EKKO_REST\"}");
        assertTrue(done.contains("\"status\":\"SUCCESS\""), done);
        // The subscription is reloaded in its own transaction, so the cycle read is the one the
        // endpoint stored.
        assertEquals("NO_INVOICING", Jpa.inNewTransaction(() -> Jpa.entityManager().find(Subscription.class, subscriptionId).getBillingCycle().getCode()));

        // A single space counts as a missing customer code. This call goes to enableInvoicing, so
        // the blank-code refusal is checked on that endpoint.
        String refused = post("/ekko/enableInvoicing", "{\"customerCode\":\" \"}");
        assertTrue(refused.contains("\"status\":\"FAIL\"") && refused.contains("MISSING_PARAMETER"), refused);
    }

    @Test
    void storesTheOrdersPricesAndLabelsThenAppliesCharges() throws Exception {
        Jpa.inNewTransaction(() -> {
            for (BusinessEntity entity : List.of(new BillingCycle(), new Seller(), new OfferTemplate(), new UserAccount(), new CustomerAccount())) {
                // Codes are picked by type: BillingCycle gets MENSUEL, Seller gets EKKO and
                // OfferTemplate gets OF_EKKO. Both the UserAccount and the CustomerAccount get
                // UA_EKKO_ORDER, the customerCode sent in the order.
                entity.setCode(entity instanceof BillingCycle ? "MENSUEL" : entity instanceof Seller ? "EKKO" : entity instanceof OfferTemplate ? "OF_EKKO" : "UA_EKKO_ORDER");
                Jpa.entityManager().persist(entity);
            }
            return null;
        });

        // Each order line carries a charge code, a label, and the amounts without tax, of tax and
        // with tax.
        String ordered = post("/ekko/order", "{\"customerCode\":\"UA_EKKO_ORDER\",\"orderNumber\":\"CMD_EKKO_1\",\"subscriptionDate\":1767225600000,"
            + "\"paymentMethod\":\"DIRECTDEBIT\",\"line\":[{\"chargeCode\":\"CH_REC_EKKO_ABO\",\"label\":\"Abonnement\",\"amountWithoutTax\":10.0,"
            + "\"amountTax\":2.0,\"amountWithTax\":12.0},{\"chargeCode\":\"CH_OS_EKKO_FRAIS\",\"label\":\"Frais\",\"amountWithoutTax\":5.0,\"amountTax\":1.0,\"amountWithTax\":6.0}]}");
        assertTrue(ordered.contains("\"status\":\"SUCCESS\""), ordered);
        String applied = post("/ekko/applyCharges", "{\"orderNumber\":\"CMD_EKKO_1\",\"operationDate\":1767225600000,"
            + "\"line\":[{\"chargeCode\":\"CH_OS_EKKO_MAT\",\"label\":\"Materiel\",\"amountWithoutTax\":50.0,\"amountTax\":10.0,\"amountWithTax\":60.0}]}");
        assertTrue(applied.contains("\"status\":\"SUCCESS\""), applied);

        // The order number becomes the subscription code, so CMD_EKKO_1 finds the subscription the
        // order created.
        Subscription subscription = Jpa.inNewTransaction(() -> Jpa.entityManager().createQuery("select s from Subscription s where s.code = 'CMD_EKKO_1'", Subscription.class)
            .getSingleResult());
        // Each line yields three price entries keyed by charge code plus _HT, _T and _TTC, holding
        // amountWithoutTax, amountTax and amountWithTax. For CH_REC_EKKO_ABO these are 10.0, 2.0
        // and 12.0. The applyCharges line is merged into the same map.
        assertEquals(Map.of("CH_REC_EKKO_ABO_HT", 10.0, "CH_REC_EKKO_ABO_T", 2.0, "CH_REC_EKKO_ABO_TTC", 12.0, "CH_OS_EKKO_FRAIS_HT", 5.0, "CH_OS_EKKO_FRAIS_T", 1.0,
            "CH_OS_EKKO_FRAIS_TTC", 6.0, "CH_OS_EKKO_MAT_HT", 50.0, "CH_OS_EKKO_MAT_T", 10.0, "CH_OS_EKKO_MAT_TTC", 60.0), subscription.getCfValue("CF_SUB_PRICES"));
        assertEquals(Map.of("CH_REC_EKKO_ABO", "Abonnement", "CH_OS_EKKO_FRAIS", "Frais", "CH_OS_EKKO_MAT", "Materiel"), subscription.getCfValue("CF_SUB_LABELS"));
        // Only the CH_OS_ charges are expected as wallet operations: one from the order and one
        // from applyCharges, in id order. The CH_REC_ charge produces none here.
        assertEquals(List.of("CH_OS_EKKO_FRAIS", "CH_OS_EKKO_MAT"), Jpa.inNewTransaction(() -> Jpa.entityManager()
            .createQuery("select w.code from WalletOperation w where w.subscription.code = 'CMD_EKKO_1' order by w.id", String.class).getResultList()));
    }
}
