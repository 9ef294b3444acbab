/*
 * Runs the initial-quantity notification script on a subscription that has one service instance
 * with quantity 2 and a PRICE attribute of 10.5. In the first test the subscription already holds
 * CF_SI_INITIAL_QUANTITY 5, which must stay as it is, and the service quantity must end at zero.
 * In the second test there is no initial quantity yet, and 2, the quantity found, is recorded.
 * Both tests expect the same remaining opening amount of 756.0, so that amount does not follow the
 * stored initial quantity of 5.
 */
package org.cyberix.service.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.cpq.Attribute;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs ScriptNotifInitialQuantitySubscriptionIngenico through the start's script runner on a stored subscription. */
class ScriptNotifInitialQuantitySubscriptionIngenicoTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void storesTheRemainingOpeningAmountAndZeroesTheQuantity() {
        // The nanoTime suffix keeps the subscription and service codes new on every run.
        String code = "SNIQ-" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Subscription subscription = new Subscription();
            subscription.setCode(code);
            // initial quantity already recorded: the amount is computed from the current quantity
            subscription.setCfValue("CF_SI_INITIAL_QUANTITY", 5L);
            em.persist(subscription);
            ServiceInstance serviceInstance = new ServiceInstance();
            serviceInstance.setCode(code);
            serviceInstance.setSubscription(subscription);
            // Quantity 2 is the current quantity, and both tests expect it to drive the remaining
            // opening amount.
            serviceInstance.setQuantity(new BigDecimal("2"));
            em.persist(serviceInstance);
            Attribute price = new Attribute();
            price.setCode("PRICE");
            em.persist(price);
            AttributeInstance priceInstance = new AttributeInstance();
            priceInstance.setAttribute(price);
            priceInstance.setDoubleValue(10.5);
            priceInstance.setServiceInstance(serviceInstance);
            em.persist(priceInstance);
            return new Long[] { subscription.getId(), serviceInstance.getId() };
        });

        // The subscription, not the service instance, is the context entity, and the script has to
        // reach the quantity and the PRICE attribute through it.
        ScriptRunner.run("ScriptNotifInitialQuantitySubscriptionIngenico", Map.of(Script.CONTEXT_ENTITY, "@Subscription#" + ids[0]));

        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Subscription subscription = em.find(Subscription.class, ids[0]);
            // The values are read through Number because the test does not fix which numeric type
            // the custom fields come back as.
            assertEquals(756.0, ((Number) subscription.getCfValue("CF_SUB_REMAINING_OPENING_OF_THE_PERIOD")).doubleValue());
            assertEquals(5L, ((Number) subscription.getCfValue("CF_SI_INITIAL_QUANTITY")).longValue());
            // compareTo is used instead of equals so that a zero of any scale, such as 0.00, still
            // passes.
            assertEquals(0, BigDecimal.ZERO.compareTo(em.find(ServiceInstance.class, ids[1]).getQuantity()));
            return null;
        });
    }

    /**
     * The same data without a preset initial quantity, so the script has to record one itself.
     */
    @Test
    void firstRunStoresTheRemainingOpeningAmountFromTheQuantityBeforeZeroingIt() {
        String code = "SNIQ1-" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Subscription subscription = new Subscription();
            subscription.setCode(code);
            em.persist(subscription);
            ServiceInstance serviceInstance = new ServiceInstance();
            serviceInstance.setCode(code);
            serviceInstance.setSubscription(subscription);
            serviceInstance.setQuantity(new BigDecimal("2"));
            em.persist(serviceInstance);
            Attribute price = new Attribute();
            price.setCode("PRICE");
            em.persist(price);
            AttributeInstance priceInstance = new AttributeInstance();
            priceInstance.setAttribute(price);
            priceInstance.setDoubleValue(10.5);
            priceInstance.setServiceInstance(serviceInstance);
            em.persist(priceInstance);
            return new Long[] { subscription.getId(), serviceInstance.getId() };
        });

        ScriptRunner.run("ScriptNotifInitialQuantitySubscriptionIngenico", Map.of(Script.CONTEXT_ENTITY, "@Subscription#" + ids[0]));

        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Subscription subscription = em.find(Subscription.class, ids[0]);
            // 2 is the service quantity as it stood before being zeroed; had the zeroing come
            // first, this would read 0.
            assertEquals(2L, ((Number) subscription.getCfValue("CF_SI_INITIAL_QUANTITY")).longValue());
            assertEquals(756.0, ((Number) subscription.getCfValue("CF_SUB_REMAINING_OPENING_OF_THE_PERIOD")).doubleValue());
            return null;
        });
    }
}
