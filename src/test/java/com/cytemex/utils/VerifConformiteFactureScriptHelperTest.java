/*
 * Checks the second step of the invoice conformity check against persisted wallet operations. Two
 * operations are seeded under each of two processing-operation ids: one pair whose periods chain
 * end to end and one pair with a one-day gap. The helper then runs in its own transaction, and
 * each pair's status and reject reason are read back by native query. A System.nanoTime suffix on
 * each id keeps rows left by earlier runs out of the assertions.
 */
package com.cytemex.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.billing.WalletOperationStatusEnum;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VerifConformiteFactureScriptHelperTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    /**
     * Midnight in the system zone on the given day of 2024; since 2024 is a leap year, day(2, 29)
     * is a valid date.
     */
    private static Date day(int month, int day) {
        return Date.from(LocalDate.of(2024, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Persists one open wallet operation whose processing-operation range is fixed at 1 Jan to 29
     * Feb, with the time class in parameter3. It is only called inside Jpa.inNewTransaction, which
     * supplies the transaction that persist runs in.
     */
    private static Long wo(String operation, String timeClass, Date start, Date end) {
        WalletOperation wo = new WalletOperation();
        wo.setCode("CH_AQ_USG_CONSO_ENERGIE");
        wo.setStatus(WalletOperationStatusEnum.OPEN);
        wo.setParameter3(timeClass);
        wo.setStartDate(start);
        wo.setEndDate(end);
        wo.setCfValue("cf_wo_id_operation_de_traitement", operation);
        wo.setCfValue("cf_wo_date_debut_operation", day(1, 1));
        wo.setCfValue("cf_wo_date_fin_operation", day(2, 29));
        Jpa.entityManager().persist(wo);
        return wo.getId();
    }

    @SuppressWarnings("unchecked")
    private static List<Object[]> statuses(String operation) {
        return Jpa.inNewTransaction(() -> Jpa.entityManager().createNativeQuery("select status, reject_reason from billing_wallet_operation"
                + " where cast(cf_values as json)#>>'{cf_wo_id_operation_de_traitement,0,string}' = :op").setParameter("op", operation).getResultList());
    }

    @Test
    void rejectsTheOperationsWhoseTimeClassPeriodsDoNotChain() {
        String ok = "OP-OK-" + System.nanoTime();
        String gap = "OP-GAP-" + System.nanoTime();
        Jpa.inNewTransaction(() -> {
            wo(ok, "F_BASE", day(1, 1), day(1, 31));
            wo(ok, "F_BASE", day(2, 1), day(2, 29));
            // This pair ends on 30 Jan and restarts on 1 Feb, leaving 31 Jan uncovered, whereas
            // the ok pair ends on 31 Jan.
            wo(gap, "F_BASE", day(1, 1), day(1, 30));
            wo(gap, "F_BASE", day(2, 1), day(2, 29));
            return null;
        });

        Map<String, Object> context = new HashMap<>();
        Jpa.inNewTransaction(() -> {
            new VerifConformiteFactureScriptHelper().processConformiteFactureCheckSecondStep(context);
            return null;
        });

        assertEquals(null, context.get("RESULT_REPORT"));
        statuses(ok).forEach(row -> assertEquals("OPEN", row[0]));
        // The size is checked first so that the forEach below cannot pass on an empty result.
        assertEquals(2, statuses(gap).size());
        statuses(gap).forEach(row -> {
            assertEquals("REJECTED", row[0]);
            assertEquals("ERR_VER_006-Les dates de validité sont incohérentes avec les dates d'opération de traitement", row[1]);
        });
    }
}
