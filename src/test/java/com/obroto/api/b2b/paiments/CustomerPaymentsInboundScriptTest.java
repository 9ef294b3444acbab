/*
 * Runs the payment listing script through ScriptRunner with an InboundRequest stored in the
 * context as "event" and a user who holds GESTION_CLIENT. The script writes its answer back into
 * that same request object, and the test reads it from there. One test seeds a customer account
 * with a fully matched credit and a partly matched debit, and expects only the debit when
 * onlyUnmatched is set. The other expects 404 for an unknown account code.
 */
package com.obroto.api.b2b.paiments;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.cyberix.model.notification.InboundRequest;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.MatchingStatusEnum;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.script.Script;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs CustomerPaymentsInboundScript (BasePaymentInboundScript) through the start's script runner. */
class CustomerPaymentsInboundScriptTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    /**
     * Returns the request it built, whose response fields the script has filled.
     */
    private static InboundRequest run(String body) {
        InboundRequest request = new InboundRequest();
        request.setBody(body);
        Map<String, Object> context = new HashMap<>();
        context.put("event", request);
        context.put(Script.CONTEXT_CURRENT_USER, new CyberixUser("api", "DEMO", Set.of("GESTION_CLIENT")));
        ScriptRunner.run("CustomerPaymentsInboundScript", context);
        return request;
    }

    @Test
    void listsTheUnmatchedOperationsOfTheCustomerAccount() {
        String code = "PAY-" + System.nanoTime();
        Jpa.inNewTransaction(() -> {
            CustomerAccount ca = new CustomerAccount();
            ca.setCode(code);
            Jpa.entityManager().persist(ca);
            // Each row holds reference, category, amount, unmatched amount and matching status. P1
            // has 0 left unmatched with status L, and F1 has 60 of its 100 unmatched with status
            // P.
            for (String[] ao : new String[][] { { "P1", "CREDIT", "40", "0", "L" }, { "F1", "DEBIT", "100", "60", "P" } }) {
                AccountOperation op = new AccountOperation();
                op.setReference(ao[0]);
                op.setCustomerAccount(ca);
                op.setTransactionCategory(OperationCategoryEnum.valueOf(ao[1]));
                op.setAmount(new BigDecimal(ao[2]));
                op.setUnMatchingAmount(new BigDecimal(ao[3]));
                op.setMatchingStatus(MatchingStatusEnum.valueOf(ao[4]));
                Jpa.entityManager().persist(op);
            }
            return null;
        });
        InboundRequest request = run("{\"customerAccountCode\":\"" + code + "\",\"onlyUnmatched\":true}");
        // Amounts are written with twelve decimals; transactionDate is null because it is never
        // set.
        assertEquals("{\"status\":\"success\",\"total\":1,\"data\":[{\"reference\":\"F1\",\"transactionDate\":null,\"category\":\"DEBIT\",\"amount\":100.000000000000,\"unMatchingAmount\":60.000000000000,\"matchingStatus\":\"P\"}]}",
            request.getResponseBody());
    }

    @Test
    void unknownCustomerAccountAnswers404() {
        InboundRequest request = run("{\"customerAccountCode\":\"PAY-NONE-" + System.nanoTime() + "\"}");
        assertEquals(404, request.getResponseStatus());
        // The regex pulls out the errorCode value. If there is no match, the whole body is
        // returned and the assertion fails showing it.
        assertEquals("ERR_F_404", request.getResponseBody().replaceAll(".*\"errorCode\":\"([^\"]*)\".*", "$1"));
    }
}
