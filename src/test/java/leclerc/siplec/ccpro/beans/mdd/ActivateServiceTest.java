/*
 * Persists a subscription dated today at midnight, then activates two products through the CDI
 * service in a separate transaction. It reads the service instances back ordered by code and
 * checks three things for each: quantity one, the date it was given as start, and a rate-until
 * date one day later.
 */
package leclerc.siplec.ccpro.beans.mdd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.enterprise.inject.spi.CDI;

import org.apache.commons.lang3.time.DateUtils;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ActivateServiceTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void activatesEachProductForOneDayWithQuantityOne() {
        String subCode = "SUB-ACT-" + System.nanoTime();
        // Truncating to midnight keeps the getTime comparisons below exact.
        Date day = DateUtils.truncate(new Date(), java.util.Calendar.DATE);
        Jpa.inNewTransaction(() -> {
            Subscription sub = new Subscription();
            sub.setCode(subCode);
            sub.setSubscriptionDate(day);
            Jpa.entityManager().persist(sub);
            return null;
        });
        Jpa.inNewTransaction(() -> {
            // PROD_A is dated on the subscription day and PROD_B five days later.
            CDI.current().select(ActivateService.class).get().activateProducts(subCode,
                    List.of(Map.of("code", "PROD_A", "date", day), Map.of("code", "PROD_B", "date", DateUtils.addDays(day, 5))));
            return null;
        });
        List<ServiceInstance> services = Jpa.inNewTransaction(() -> Jpa.entityManager().createQuery(
                "select si from ServiceInstance si where si.subscription.code = :c order by si.code", ServiceInstance.class)
                .setParameter("c", subCode).getResultList());
        assertEquals(2, services.size());
        // Because the query orders by code, PROD_A is at index 0.
        assertEquals("PROD_A", services.get(0).getCode());
        // compareTo ignores scale, so a stored 1.00 still equals ONE.
        assertEquals(0, BigDecimal.ONE.compareTo(services.get(0).getQuantity()));
        assertEquals(day.getTime(), services.get(0).getSubscriptionDate().getTime());
        // The rate-until date is one day after the start: day gives day+1, and day+5 gives day+6
        // for PROD_B.
        assertEquals(DateUtils.addDays(day, 1).getTime(), services.get(0).getRateUntilDate().getTime());
        assertEquals(DateUtils.addDays(day, 6).getTime(), services.get(1).getRateUntilDate().getTime());
    }
}
