/*
 * Tests ObrotoValoScript on a stored wallet operation whose EDR period crosses a year end. The
 * tab_abo_four table gets two rates for a unique option, valid in consecutive years with the
 * second open-ended, plus a row for a different option. The lowest-id provider is configured to
 * pick rate rows whose opt_tarif equals the subscription's cf_sub_option_tarifaire. VALO_RESULT
 * must hold one entry per year piece, each priced with the rate valid then, and the other option's
 * row must not be used.
 */
package com.obroto.valo.script.utils;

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

/** Runs ObrotoValoScript through the start's script runner on a stored wallet operation and rate table. */
class ObrotoValoScriptTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void pricesEachLeapYearPieceOfThePeriodWithTheRateValidThen() {
        // A unique option code makes the rate rows and the subscription belong to this run only.
        String option = "OVS-" + System.nanoTime();
        Long woId = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            String insert = "insert into tab_abo_four (opt_tarif, valid_from, valid_to, prix_abo_annuel) values (:option, :from, :to, :price)";
            // The second and third rows have no end date. Timestamp.valueOf needs a value, so they
            // get a far date here.
            for (Object[] rate : new Object[][] { { option, "2023-01-01", "2023-12-31", "10" }, { option, "2024-01-01", null, "12" }, { option + "-HC", "2023-01-01", null, "99" } }) {
                em.createNativeQuery(insert).setParameter("option", rate[0]).setParameter("from", Timestamp.valueOf(rate[1] + " 00:00:00"))
                    .setParameter("to", rate[2] == null ? Timestamp.valueOf("9999-12-31 00:00:00") : Timestamp.valueOf(rate[2] + " 00:00:00"))
                    .setParameter("price", new BigDecimal((String) rate[3])).executeUpdate();
            }
            // Turns the far end dates into null, so those rows have no valid_to.
            em.createNativeQuery("update tab_abo_four set valid_to = null where valid_to = '9999-12-31'").executeUpdate();
            Provider provider = em.createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1).getSingleResult();
            // The charge prefix CH_AQ_USG_ABO links the wallet operation code to this config.
            // FILTERS keeps the rows whose opt_tarif equals the subscription field, which excludes
            // the -HC row priced 99.
            provider.setCfValue("cf_prv_valo_config", Map.of(
                "ONE_VALUE_RULE", "CH_AQ_USG_ABO|SUB|cf_sub_option_tarifaire|String",
                "FILTERS", "CH_AQ_USG_ABO|tab_abo_four|=|opt_tarif|SUB|cf_sub_option_tarifaire"));
            Subscription subscription = new Subscription();
            subscription.setCode(option);
            subscription.setCfValue("cf_sub_option_tarifaire", option);
            em.persist(subscription);
            EDR edr = new EDR();
            edr.setEventDate(Timestamp.valueOf("2023-12-15 00:00:00"));
            // dateParam1 and dateParam2 bound the period to price, from December 15 to January 20.
            edr.setDateParam1(Timestamp.valueOf("2023-12-15 00:00:00"));
            edr.setDateParam2(Timestamp.valueOf("2024-01-20 00:00:00"));
            em.persist(edr);
            WalletOperation walletOperation = new WalletOperation();
            // The code starts with the charge prefix named in the config.
            walletOperation.setCode("CH_AQ_USG_ABO_" + option);
            walletOperation.setEdr(edr);
            walletOperation.setSubscription(subscription);
            em.persist(walletOperation);
            return walletOperation.getId();
        });

        Map<String, Object> context = ScriptRunner.run("com.obroto.valo.script.utils.ObrotoValoScript", Map.of(Script.CONTEXT_ENTITY, "@WalletOperation#" + woId));

        @SuppressWarnings("unchecked")
        List<ValoDto> valoResult = (List<ValoDto>) context.get("VALO_RESULT");
        // The period text is cut after its first "]", leaving only the date range. The December
        // piece gets rate 10 and the January piece rate 12.
        assertEquals(List.of("[15-12-2023 - 31-12-2023] 10", "[01-01-2024 - 20-01-2024] 12"), valoResult.stream()
            .map(v -> v.getPeriod().toString().replaceAll("\\].*", "]") + " " + ((BigDecimal) v.getRate().get("prix_abo_annuel")).stripTrailingZeros().toPlainString())
            .collect(Collectors.toList()));
    }
}
