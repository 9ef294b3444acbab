/*
 * Stores a billing account, a user account, a subscription and a service instance coded
 * PR_SELF_DECLARATION with quantity 2.7. It then runs the service-instance notification script and
 * checks three effects. The billing account gets CF_BA_IS_SELF true, the service instance records
 * an initial quantity, and the service quantity is reset to zero. The service instance reaches the
 * billing account only through the subscription and user-account links stored here.
 */
package org.cyberix.service.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs ScriptNotifServiceInstanceIngenico through the start's script runner on a stored service instance. */
class ScriptNotifServiceInstanceIngenicoTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void flagsSelfDeclarationAndKeepsTheInitialQuantity() {
        String code = "SNSI-" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            BillingAccount billingAccount = new BillingAccount();
            billingAccount.setCode(code);
            em.persist(billingAccount);
            UserAccount userAccount = new UserAccount();
            userAccount.setCode(code);
            userAccount.setBillingAccount(billingAccount);
            em.persist(userAccount);
            Subscription subscription = new Subscription();
            subscription.setCode(code);
            subscription.setUserAccount(userAccount);
            em.persist(subscription);
            ServiceInstance serviceInstance = new ServiceInstance();
            // The test name ties the self-declaration flag to this service code.
            serviceInstance.setCode("PR_SELF_DECLARATION");
            serviceInstance.setSubscription(subscription);
            // The check below reads the initial quantity through longValue, which gives 2 whether
            // 2.7 or 2 was stored, so it does not tell a truncated value from a fractional one.
            serviceInstance.setQuantity(new BigDecimal("2.7"));
            em.persist(serviceInstance);
            return new Long[] { billingAccount.getId(), serviceInstance.getId() };
        });

        ScriptRunner.run("ScriptNotifServiceInstanceIngenico", Map.of(Script.CONTEXT_ENTITY, "@ServiceInstance#" + ids[1]));

        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            assertEquals(Boolean.TRUE, em.find(BillingAccount.class, ids[0]).getCfValue("CF_BA_IS_SELF"));
            ServiceInstance serviceInstance = em.find(ServiceInstance.class, ids[1]);
            assertEquals(2L, ((Number) serviceInstance.getCfValue("CF_SI_INITIAL_QUANTITY")).longValue());
            // Compared with compareTo so a zero of any scale passes.
            assertEquals(0, BigDecimal.ZERO.compareTo(serviceInstance.getQuantity()));
            return null;
        });
    }
}
