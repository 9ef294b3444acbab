/*
 * Serves the platform once for the class and stores the reference data the hierarchy request
 * names. It then posts a full createOrUpdateHierarchy request and checks the subscription, service
 * instance and contract it produced. A request missing currency and subscriptions follows. post
 * asserts HTTP 200 for both calls, so success and refusal are told apart only by the status field
 * in the body.
 */
package org.cyberix.api.rest.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import javax.persistence.EntityManager;

import org.cyberix.model.ContractIng;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.Country;
import org.cyberix.model.billing.InstanceStatusEnum;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.TradingCountry;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.cpq.Attribute;
import org.cyberix.model.cpq.Product;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** POST /automation/createOrUpdateHierarchy over HTTP on the served runtime. */
class AutomationRsTest {

    private static String base;

    /**
     * base is set once before any test runs, and post builds every request URI from it.
     */
    @BeforeAll
    static void serve() throws Exception {
        base = TestPlatform.serve();
    }

    private static String post(String json) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/automation/createOrUpdateHierarchy"))
            .header("Content-Type", "application/json").header("Accept", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    /**
     * Persists entity only when no row of that type already has that code, so billing cycles and
     * attributes that are already stored are not stored twice; the entity name in the query is the
     * class's simple name.
     */
    private static void ensureCode(EntityManager em, Class<?> type, String code, Object entity) {
        if (em.createQuery("select e from " + type.getSimpleName() + " e where e.code = :code").setParameter("code", code).getResultList().isEmpty()) {
            em.persist(entity);
        }
    }

    @Test
    void createsHierarchySubscriptionAndContractAndRefusesMissingFields() throws Exception {
        // Country XA, its trading country, seller SOAUTO, the offer and the product are persisted
        // without an existence check, unlike the cycles and attributes.
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Country country = new Country();
            country.setCountryCode("XA");
            em.persist(country);
            TradingCountry tradingCountry = new TradingCountry();
            tradingCountry.setCountry(country);
            em.persist(tradingCountry);
            Seller seller = new Seller();
            seller.setCode("SOAUTO");
            seller.setTradingCountry(tradingCountry);
            em.persist(seller);
            // Both cycle codes are ensured, BC_MONTHLY_25TH as well, although the request names
            // only BC_AUTO_REST.
            for (String code : new String[] { "BC_MONTHLY_25TH", "BC_AUTO_REST" }) {
                BillingCycle cycle = new BillingCycle();
                cycle.setCode(code);
                ensureCode(em, BillingCycle.class, code, cycle);
            }
            for (String code : new String[] { "PRICE", "HWCODE", "COMMAND_POST", "REFUSE_STATUS" }) {
                Attribute attribute = new Attribute();
                attribute.setCode(code);
                ensureCode(em, Attribute.class, code, attribute);
            }
            OfferTemplate offer = new OfferTemplate();
            offer.setCode("OF_AUTO_REST");
            em.persist(offer);
            Product product = new Product();
            product.setCode("PR_AUTO_REST");
            em.persist(product);
            return null;
        });

        // salesOrg names the seller stored above, and offer, billingCycle and product name the
        // other codes stored above.
        String done = post("{\"salesOrg\":\"SOAUTO\",\"payer\":\"P1\",\"descriptionPayer\":\"Payer one\",\"billTo\":\"B1\",\"descriptionBillTo\":\"Bill to one\","
            + "\"soldTo\":\"S1\",\"descriptionSoldTo\":\"Sold to one\",\"currency\":\"EUR\",\"subscriptions\":[{\"offer\":\"OF_AUTO_REST\",\"salesDoc\":\"SD_AUTO_REST\","
            + "\"billingCycle\":\"BC_AUTO_REST\",\"contractCode\":\"CT_AUTO_REST\",\"services\":[{\"commandPost\":\"CP1\",\"HWCode\":\"HW1\",\"product\":\"PR_AUTO_REST\","
            + "\"quantity\":3,\"price\":12.5}]}]}");
        assertTrue(done.contains("\"status\":\"SUCCESS\"") && done.contains("Account hierarchy created successfully"), done);

        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            // The subscription takes the sent salesDoc value as its code.
            Subscription subscription = em.createQuery("select s from Subscription s where s.code = 'SD_AUTO_REST'", Subscription.class).getSingleResult();
            // The user account code joins salesOrg, payer, billTo and soldTo with underscores,
            // which gives SOAUTO_P1_B1_S1, and its description is descriptionSoldTo.
            assertEquals("SOAUTO_P1_B1_S1", subscription.getUserAccount().getCode());
            assertEquals("Sold to one", subscription.getUserAccount().getDescription());
            assertEquals("BC_AUTO_REST", subscription.getBillingCycle().getCode());
            // contractCode is stored as custom field CF_SUB_CONTRACT_CODE on the subscription, and
            // also as the code of a ContractIng that carries the service's commandPost.
            assertEquals("CT_AUTO_REST", subscription.getCfValue("CF_SUB_CONTRACT_CODE"));
            List<ServiceInstance> services = em.createQuery("select s from ServiceInstance s where s.subscription = :s", ServiceInstance.class)
                .setParameter("s", subscription).getResultList();
            assertEquals(1, services.size());
            // The single service instance takes the product code, the sent quantity 3 and the
            // ACTIVE status.
            assertEquals("PR_AUTO_REST", services.get(0).getCode());
            assertEquals(3, services.get(0).getQuantity().intValue());
            assertEquals(InstanceStatusEnum.ACTIVE, services.get(0).getStatus());
            ContractIng contract = em.createQuery("select c from ContractIng c where c.code = 'CT_AUTO_REST'", ContractIng.class).getSingleResult();
            assertEquals("CP1", contract.getCommandPost());
            return null;
        });

        // Same parties without currency and subscriptions: still HTTP 200, but with status FAIL
        // and a message naming both missing fields.
        String refused = post("{\"salesOrg\":\"SOAUTO\",\"payer\":\"P1\",\"descriptionPayer\":\"Payer one\",\"billTo\":\"B1\",\"descriptionBillTo\":\"Bill to one\","
            + "\"soldTo\":\"S1\",\"descriptionSoldTo\":\"Sold to one\"}");
        assertTrue(refused.contains("\"status\":\"FAIL\"") && refused.contains("fields currency, subscriptions are missing"), refused);
    }
}
