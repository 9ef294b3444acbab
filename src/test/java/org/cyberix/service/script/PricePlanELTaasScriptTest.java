/*
 * Runs the TAAS price-plan script directly on a service instance whose subscription started
 * fourteen months ago on a 12-month contract. Two attributes on that service hold the
 * during-contract and after-contract unit prices. The script receives only their codes and is
 * expected to return the after-contract value.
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
import org.cyberix.model.cpq.Attribute;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs PricePlanELTaasScript through the start's script runner on a stored service instance. */
class PricePlanELTaasScriptTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void pricesASubscriptionPastItsContractWithTheAfterContractAttribute() {
        String code = "PPELT-" + System.nanoTime();
        Long siId = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Subscription subscription = new Subscription();
            subscription.setCode(code);
            // Fourteen months back against a "12 months" duration puts now two months past the
            // contract end.
            subscription.setSubscriptionDate(Date.from(ZonedDateTime.now().minusMonths(14).toInstant()));
            subscription.setCfValue("CF_CONTRACT_DURATION", "12 months");
            em.persist(subscription);
            ServiceInstance serviceInstance = new ServiceInstance();
            serviceInstance.setCode(code);
            serviceInstance.setSubscription(subscription);
            em.persist(serviceInstance);
            // Each pair is an attribute code and its double value, and both attributes hang on the
            // one service instance, so only the codes passed to the script tell them apart.
            for (Object[] a : new Object[][] { { code + "-DURING", 12.5 }, { code + "-AFTER", 8.0 } }) {
                Attribute attribute = new Attribute();
                attribute.setCode((String) a[0]);
                em.persist(attribute);
                AttributeInstance attributeInstance = new AttributeInstance();
                attributeInstance.setAttribute(attribute);
                attributeInstance.setDoubleValue((Double) a[1]);
                attributeInstance.setServiceInstance(serviceInstance);
                em.persist(attributeInstance);
            }
            return serviceInstance.getId();
        });

        // Unlike the wallet-operation variant, the context entity here is the service instance
        // itself, and no revenue codes are passed.
        Map<String, Object> context = ScriptRunner.run("PricePlanELTaasScript", Map.of(Script.CONTEXT_ENTITY, "@ServiceInstance#" + siId,
            "unitPriceDuringContract", code + "-DURING", "unitPriceAfterContract", code + "-AFTER"));

        // 8.0 is the AFTER value; 12.5 would mean the during-contract price had been taken.
        assertEquals(8.0, context.get(Script.RESULT_VALUE));
    }
}
