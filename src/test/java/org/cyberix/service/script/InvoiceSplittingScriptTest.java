/*
 * Stores a billing account marked for splitting along with three invoice lines tagged with split
 * keys, runs the splitting script on them, and checks the groups it returns. The entities are
 * committed before the run and then passed to the runner as "@Type#id" references, with the group
 * reference listing three line ids separated by commas. The result is read from
 * Script.RESULT_VALUE as a list of InvoiceLinesGroup, one group per key.
 */
package org.cyberix.service.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.InvoiceLinesGroup;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs InvoiceSplittingScript through the start's script runner on stored invoice lines of a billing account. */
class InvoiceSplittingScriptTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void splitsTheLinesByTheirSplitKeyWhenTheBillingAccountAsksForIt() {
        String code = "ISS-" + System.nanoTime();
        // result[0] holds the billing account id and result[1] to result[3] hold the line ids in
        // insertion order, which the final assertion relies on.
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            BillingAccount billingAccount = new BillingAccount();
            billingAccount.setCode(code);
            billingAccount.setCfValue("CF_BA_INVOICE_SPLIT", 1.0);
            em.persist(billingAccount);
            Long[] result = new Long[4];
            result[0] = billingAccount.getId();
            // Two lines share SOFTWARE, so a two-member SOFTWARE group holding the first and third
            // ids, in that order, is expected next to a one-line HARDWARE group.
            String[] keys = { "SOFTWARE", "HARDWARE", "SOFTWARE" };
            for (int i = 0; i < keys.length; i++) {
                InvoiceLine invoiceLine = new InvoiceLine();
                invoiceLine.setBillingAccount(billingAccount);
                invoiceLine.setCfValue("CF_INVOICE_LINE_SPLIT_MAP_KEY", keys[i]);
                em.persist(invoiceLine);
                result[i + 1] = invoiceLine.getId();
            }
            return result;
        });

        Map<String, Object> context = ScriptRunner.run("InvoiceSplittingScript", Map.of(Script.CONTEXT_ENTITY, "@BillingAccount#" + ids[0],
            "invoiceLinesGroup", "@InvoiceLinesGroup#" + ids[1] + "," + ids[2] + "," + ids[3]));

        @SuppressWarnings("unchecked")
        List<InvoiceLinesGroup> groups = (List<InvoiceLinesGroup>) context.get(Script.RESULT_VALUE);
        // Map equality compares content only, so the order in which groups come back does not
        // matter, while the order of lines inside each list does.
        Map<String, List<Long>> linesByKey = new TreeMap<>();
        for (InvoiceLinesGroup group : groups) {
            // Every returned group has to stay attached to the same billing account.
            assertEquals(ids[0], group.getBillingAccount().getId());
            linesByKey.put(group.getInvoiceKey(), group.getInvoiceLines().stream().map(InvoiceLine::getId).collect(java.util.stream.Collectors.toList()));
        }
        assertEquals(Map.of("HARDWARE", List.of(ids[2]), "SOFTWARE", List.of(ids[1], ids[3])), linesByKey);
    }
}
