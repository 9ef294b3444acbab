/*
 * Seeds the reference data the mass subscription import needs, runs the import on one JSON record,
 * runs the service-instance notification, imports the same record again, and checks that one
 * subscription with one service instance results. Rows with fixed codes shared between runs are
 * created through ensureCode only when absent, while rows named after the nanoTime code are always
 * new. The provider's CF_MASS_SUB_IMPORT_CONFIG maps each import field to the JSON key the record
 * uses. The notification has to run between the two imports for the re-import check to hold.
 */
package org.cyberix.service.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.Country;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.TradingCountry;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.cpq.Attribute;
import org.cyberix.model.cpq.Product;
import org.cyberix.model.crm.Provider;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs MassSubscriptionImportScript through the start's script runner on one import record given as JSON, twice. */
class MassSubscriptionImportScriptTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void createsTheAccountHierarchyAndSubscriptionOfTheRecord() {
        // The code serves as sales org, seller, billing cycle and product, and as the suffix of
        // the sales document and contract codes, so each run gets its own subscription.
        String code = "MSI" + System.nanoTime();
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Country country = new Country();
            country.setCountryCode("XM");
            em.persist(country);
            TradingCountry tradingCountry = new TradingCountry();
            tradingCountry.setCountry(country);
            em.persist(tradingCountry);
            Seller seller = new Seller();
            seller.setCode(code);
            seller.setTradingCountry(tradingCountry);
            em.persist(seller);
            // The two fixed cycle codes may already exist from earlier runs, hence ensureCode; the
            // third cycle is this run's code, which the record names as its billing cycle.
            for (String bc : new String[] { "BC_MONTHLY_25TH", "BC_ANDROID_MONTHLY_25TH", code }) {
                BillingCycle cycle = new BillingCycle();
                cycle.setCode(bc);
                ensureCode(em, BillingCycle.class, bc, cycle);
            }
            for (String attributeCode : new String[] { "PRICE", "HWCODE", "COMMAND_POST", "REFUSE_STATUS" }) {
                Attribute attribute = new Attribute();
                attribute.setCode(attributeCode);
                ensureCode(em, Attribute.class, attributeCode, attribute);
            }
            OfferTemplate offer = new OfferTemplate();
            offer.setCode("AXIUM OS");
            // This offer code is the one the final assertion expects on the imported subscription.
            ensureCode(em, OfferTemplate.class, "AXIUM OS", offer);
            Product product = new Product();
            product.setCode(code);
            em.persist(product);
            // The configuration goes on the first provider by id, and getSingleResult throws if no
            // provider row exists.
            Provider provider = em.createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1).getSingleResult();
            Map<String, String> config = new LinkedHashMap<>();
            for (String field : new String[] { "FIELD_SALES_ORG", "FIELD_PAYER_CODE", "FIELD_PAYER_DESCRIPTION", "FIELD_BILL_TO", "FIELD_BILL_TO_DESCRIPTION",
                "FIELD_SOLD_TO", "FIELD_SOLD_TO_DESCRIPTION", "FIELD_CURRENCY", "FIELD_SALES_DOC", "FIELD_BILLING_CYCLE", "FIELD_COMMAND_POST", "FIELD_HW_CODE",
                "FIELD_PRODUCT", "FIELD_QUANTITY", "FIELD_PRICE", "FIELD_EXTERNAL_REFERENCE", "FIELD_TRACKER_NAME", "FIELD_CONTRACT_CODE" }) {
                // Each key is the field name without the FIELD_ prefix in lower case, so
                // FIELD_SALES_ORG maps to sales_org, which is the key used in the record below.
                config.put(field, field.substring("FIELD_".length()).toLowerCase());
            }
            provider.setCfValue("CF_MASS_SUB_IMPORT_CONFIG", config);
            return null;
        });

        // The record has no values for the configured external_reference and tracker_name keys,
        // and its sales_doc value "SD" + code is the subscription code the queries below search
        // for.
        String record = "{\"sales_org\":\"" + code + "\",\"payer_code\":\"P1\",\"payer_description\":\"Payer one\","
            + "\"bill_to\":\"B1\",\"bill_to_description\":\"Bill to one\",\"sold_to\":\"S1\",\"sold_to_description\":\"Sold to one\",\"currency\":\"EUR\","
            + "\"sales_doc\":\"SD" + code + "\",\"billing_cycle\":\"" + code + "\",\"command_post\":\"CP1\",\"hw_code\":\"HW1\",\"product\":\"" + code + "\","
            + "\"quantity\":\"3\",\"price\":\"12.5\",\"contract_code\":\"CT" + code + "\"}";
        ScriptRunner.run("MassSubscriptionImportScript", Map.of("record", record));
        // The host's service-instance notification stores the initial quantity that a re-import compares with.
        Long serviceId = Jpa.inNewTransaction(() -> Jpa.entityManager().createQuery("select s.id from ServiceInstance s where s.subscription.code = :code", Long.class)
            .setParameter("code", "SD" + code).getSingleResult());
        ScriptRunner.run("ScriptNotifServiceInstanceIngenico", Map.of(Script.CONTEXT_ENTITY, "@ServiceInstance#" + serviceId));
        // The same record again: its subscription and service (same product and COMMAND_POST) are updated, not duplicated.
        ScriptRunner.run("MassSubscriptionImportScript", Map.of("record", record));

        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Subscription subscription = em.createQuery("select s from Subscription s where s.code = :code", Subscription.class)
                .setParameter("code", "SD" + code).getSingleResult();
            // The expected user account code joins sales org, payer, bill-to and sold-to with
            // underscores: code, P1, B1 and S1.
            assertEquals(code + "_P1_B1_S1", subscription.getUserAccount().getCode());
            assertEquals("AXIUM OS", subscription.getOffer().getCode());
            assertEquals(code, subscription.getBillingCycle().getCode());
            List<ServiceInstance> services = em.createQuery("select s from ServiceInstance s where s.subscription = :s", ServiceInstance.class)
                .setParameter("s", subscription).getResultList();
            // One service instance, with the id captured before the re-import and an initial
            // quantity of 3 taken from the record's quantity "3", shows it was updated in place.
            assertEquals(1, services.size());
            assertEquals(serviceId, services.get(0).getId());
            assertEquals(3L, services.get(0).getCfValue("CF_SI_INITIAL_QUANTITY"));
            return null;
        });
    }

    /**
     * The JPQL is built from the simple class name, so this works only for entities whose query
     * name equals their class name and that have a code field, and it persists the given entity
     * only when no row with that code exists.
     */
    private static void ensureCode(EntityManager em, Class<?> type, String code, Object entity) {
        if (em.createQuery("select e from " + type.getSimpleName() + " e where e.code = :code").setParameter("code", code).getResultList().isEmpty()) {
            em.persist(entity);
        }
    }
}
