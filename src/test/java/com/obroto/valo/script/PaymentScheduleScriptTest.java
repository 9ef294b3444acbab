/*
 * Tests PaymentScheduleScript on a chain of stored entities: billing account, user account,
 * subscription, service instance "ECH", and a schedule instance coded NEW with two items. The
 * billing account's direct-debit day is 10, while the instance's payment day is 5. The run is
 * expected to return and persist the code ua-E1. It is also expected to move each item's due date
 * to the direct-debit day, shifting a weekend day forward, and to set a request date a few days
 * earlier.
 */
package com.obroto.valo.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.payments.PaymentScheduleInstance;
import org.cyberix.model.payments.PaymentScheduleInstanceItem;
import org.cyberix.service.script.Script;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs PaymentScheduleScript (AbstractPaymentScheduleScript) on a stored payment schedule instance. */
class PaymentScheduleScriptTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void numbersTheScheduleAndMovesItemDatesToTheDirectDebitDay() throws Exception {
        // One formatter both parses the input dates and formats the dates read back, so the
        // comparisons use the same pattern.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // The same unique code is used for the billing account, the user account and the
        // subscription, and it prefixes the expected schedule code.
        String ua = "PSUA-" + System.nanoTime();
        Long psiId = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            BillingAccount ba = new BillingAccount();
            ba.setCode(ua);
            // The expected due dates fall on day 10, so this field wins over the payment day of 5
            // set below.
            ba.setCfValue("cf_ba_selected_directdebit_day", 10L);
            em.persist(ba);
            UserAccount userAccount = new UserAccount();
            userAccount.setCode(ua);
            userAccount.setBillingAccount(ba);
            em.persist(userAccount);
            Subscription subscription = new Subscription();
            subscription.setCode(ua);
            subscription.setUserAccount(userAccount);
            em.persist(subscription);
            ServiceInstance si = new ServiceInstance();
            si.setCode("ECH");
            si.setSubscription(subscription);
            em.persist(si);
            PaymentScheduleInstance psi = new PaymentScheduleInstance();
            psi.setCode("NEW");
            psi.setServiceInstance(si);
            psi.setPaymentDayInMonth(5);
            em.persist(psi);
            // Items are stored out of order. The read-back query sorts them by the new due date.
            for (String dueDate : new String[] { "2031-04-21", "2031-03-20" }) {
                PaymentScheduleInstanceItem item = new PaymentScheduleInstanceItem();
                item.setPaymentScheduleInstance(psi);
                item.setDueDate(f.parse(dueDate));
                em.persist(item);
            }
            return psi.getId();
        });

        // The entity is passed as a "@Class#id" reference in the script context.
        Map<String, Object> context = ScriptRunner.run("PaymentScheduleScript", Map.of(Script.CONTEXT_ENTITY, "@PaymentScheduleInstance#" + psiId));

        assertEquals(ua + "-E1", context.get(Script.RESULT_VALUE));
        // Each item becomes "due/request". The request date falls 3 days before the due date for
        // April (10 to 7) and 4 days before for May (12 to 8).
        List<String> dates = Jpa.inNewTransaction(() -> Jpa.entityManager()
            .createQuery("select i from PaymentScheduleInstanceItem i where i.paymentScheduleInstance.id = :id order by i.dueDate", PaymentScheduleInstanceItem.class)
            .setParameter("id", psiId).getResultList().stream()
            .map(i -> f.format(i.getDueDate()) + "/" + f.format(i.getRequestPaymentDate())).collect(java.util.stream.Collectors.toList()));
        // 10 April is a Thursday; 10 May 2031 a Saturday in the first half of the month, moved to Monday 12.
        assertEquals(List.of("2031-04-10/2031-04-07", "2031-05-12/2031-05-08"), dates);
        // Reading the instance in a new transaction shows the new code was persisted, not only
        // returned.
        assertEquals(ua + "-E1", Jpa.inNewTransaction(() -> Jpa.entityManager().find(PaymentScheduleInstance.class, psiId).getCode()));
    }
}
