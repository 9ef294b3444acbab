/*
 * Stores a subscription two months into a 12-month contract, a service instance with three
 * double-valued attributes, and a wallet operation on that service. It then runs the price-plan
 * script on the wallet operation and checks the price returned and the attribute codes written
 * back on the operation. The script receives attribute codes as parameters, not values. Each code
 * carries the per-run nanoTime prefix, so attributes from other runs cannot match. No attribute is
 * created for the RR-AFTER code that is passed.
 */
package org.cyberix.service.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.cpq.Attribute;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs PricePlanELScript through the start's script runner on a stored wallet operation. */
class PricePlanELScriptTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void pricesATier1SubscriptionWithTheDuringContractAttribute() {
        String code = "PPEL-" + System.nanoTime();
        Long woId = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Subscription subscription = new Subscription();
            subscription.setCode(code);
            // Two months back against a "12 months" duration places now inside the contract, so
            // the during-contract attribute is the one expected.
            subscription.setSubscriptionDate(Date.from(ZonedDateTime.now().minusMonths(2).toInstant()));
            subscription.setCfValue("CF_CONTRACT_DURATION", "12 months");
            em.persist(subscription);
            ServiceInstance serviceInstance = new ServiceInstance();
            serviceInstance.setCode(code);
            serviceInstance.setSubscription(subscription);
            em.persist(serviceInstance);
            attribute(em, serviceInstance, code + "-DURING", 12.5);
            attribute(em, serviceInstance, code + "-AFTER", 8.0);
            attribute(em, serviceInstance, code + "-RR-DURING", 3.0);
            WalletOperation walletOperation = new WalletOperation();
            walletOperation.setCode(code);
            walletOperation.setServiceInstance(serviceInstance);
            em.persist(walletOperation);
            return walletOperation.getId();
        });

        // The context entity is the wallet operation, and each of the four parameters names an
        // attribute code rather than a price.
        Map<String, Object> context = ScriptRunner.run("PricePlanELScript", Map.of(Script.CONTEXT_ENTITY, "@WalletOperation#" + woId,
            "unitPriceDuringContract", code + "-DURING", "unitPriceAfterContract", code + "-AFTER",
            "recoRevenueDuringContract", code + "-RR-DURING", "recoRevenueAfterContract", code + "-RR-AFTER"));

        // 12.5 is the DURING attribute's value; 8.0 here would mean the after-contract price had
        // been used.
        assertEquals(12.5, context.get(Script.RESULT_VALUE));
        Jpa.inNewTransaction(() -> {
            WalletOperation walletOperation = Jpa.entityManager().find(WalletOperation.class, woId);
            // The operation keeps the code of the unit-price attribute chosen in parameterExtra
            // and the recoRevenueDuringContract code in parameter1.
            assertEquals(code + "-DURING", walletOperation.getParameterExtra());
            assertEquals(code + "-RR-DURING", walletOperation.getParameter1());
            return null;
        });
    }

    /**
     * Always persists a new Attribute with the given code plus one AttributeInstance holding the
     * value on the service instance, so callers must pass codes not used before.
     */
    private static void attribute(EntityManager em, ServiceInstance serviceInstance, String code, Double value) {
        Attribute attribute = new Attribute();
        attribute.setCode(code);
        em.persist(attribute);
        AttributeInstance attributeInstance = new AttributeInstance();
        attributeInstance.setAttribute(attribute);
        attributeInstance.setDoubleValue(value);
        attributeInstance.setServiceInstance(serviceInstance);
        em.persist(attributeInstance);
    }
}
