/*
 * Tests ObrotoValoProScript with the same setup, but the filter uses the inList operator and the
 * rate changes in mid-March. The two rates for the option split at the 15th and 16th, and a -HC
 * option row priced 99 must be ignored. The EDR period covers March 1 to 31. VALO_RESULT must hold
 * two overlaps, each clipped to the period and priced with the rate valid then.
 */
package com.obroto.valo.script.utils.pro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.rating.EDR;
import org.cyberix.service.script.Script;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.cytemex.utils.ValoDto;

/** Runs ObrotoValoProScript through the start's script runner on a stored wallet operation and rate table. */
class ObrotoValoProScriptTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void pricesEachDayOfThePeriodWithTheRatesOfTheSubscriptionOption() {
        // A unique option code keeps these rate rows and the subscription separate from other
        // runs.
        String option = "OVPS-" + System.nanoTime();
        Long woId = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            // The first range ends on March 15 and the second starts on March 16 with no end date.
            em.createNativeQuery("insert into tab_abo_four (opt_tarif, valid_from, valid_to, prix_abo_annuel) values"
                + " (:option, '2024-01-01', '2024-03-15', 10), (:option, '2024-03-16', null, 11), (:other, '2024-01-01', null, 99)")
                .setParameter("option", option).setParameter("other", option + "-HC").executeUpdate();
            Provider provider = em.createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1).getSingleResult();
            // inList matches opt_tarif against the subscription's cf_sub_option_tarifaire. The
            // charge prefix CH_PRO_TEST ties the wallet operation to this config.
            provider.setCfValue("cf_prv_valo_config", Map.of(
                "ONE_VALUE_RULE", "CH_PRO_TEST|SUB|cf_sub_option_tarifaire|String",
                "FILTERS", "CH_PRO_TEST|tab_abo_four|inList|opt_tarif|SUB|cf_sub_option_tarifaire"));
            Subscription subscription = new Subscription();
            subscription.setCode(option);
            subscription.setCfValue("cf_sub_option_tarifaire", option);
            em.persist(subscription);
            EDR edr = new EDR();
            edr.setEventDate(Timestamp.valueOf("2024-03-01 00:00:00"));
            // The period runs from March 1 to March 31.
            edr.setDateParam1(Timestamp.valueOf("2024-03-01 00:00:00"));
            edr.setDateParam2(Timestamp.valueOf("2024-03-31 00:00:00"));
            em.persist(edr);
            WalletOperation walletOperation = new WalletOperation();
            walletOperation.setCode("CH_PRO_TEST_" + option);
            walletOperation.setEdr(edr);
            walletOperation.setSubscription(subscription);
            em.persist(walletOperation);
            return walletOperation.getId();
        });

        Map<String, Object> context = ScriptRunner.run("ObrotoValoProScript", Map.of(Script.CONTEXT_ENTITY, "@WalletOperation#" + woId));

        @SuppressWarnings("unchecked")
        List<ValoDto> valoResult = (List<ValoDto>) context.get("VALO_RESULT");
        // The first overlap starts on March 1, not at the rate's January start, so overlaps are
        // clipped to the period. Sorting makes the check independent of result order.
        assertEquals(List.of("2024-03-01/2024-03-15 10", "2024-03-16/2024-03-31 11"), valoResult.stream()
            .map(v -> v.getOverlap().getStart().toLocalDate() + "/" + v.getOverlap().getEnd().toLocalDate() + " "
                + ((BigDecimal) v.getRate().get("prix_abo_annuel")).stripTrailingZeros().toPlainString())
            .sorted().collect(Collectors.toList()));
    }
}
