package com.obroto.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import org.cyberix.model.notification.InboundRequest;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs CustomerAccountBalanceRsAPIScript (InboundRequestGenericRsAPIScript) through the start's script runner. */
class CustomerAccountBalanceRsAPIScriptTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    private static InboundRequest run(String body) {
        InboundRequest request = new InboundRequest();
        request.setBody(body);
        request.setRequestURI("/inbound/balance");
        ScriptRunner.run("CustomerAccountBalanceRsAPIScript", Map.of("event", request));
        return request;
    }

    @Test
    void answersTheBalanceOfUnmatchedAmounts() {
        String code = "BAL-" + System.nanoTime();
        Jpa.inNewTransaction(() -> {
            CustomerAccount ca = new CustomerAccount();
            ca.setCode(code);
            Jpa.entityManager().persist(ca);
            for (Object[] ao : new Object[][] { { OperationCategoryEnum.DEBIT, "120.50" }, { OperationCategoryEnum.CREDIT, "20" } }) {
                AccountOperation op = new AccountOperation();
                op.setCustomerAccount(ca);
                op.setTransactionCategory((OperationCategoryEnum) ao[0]);
                op.setUnMatchingAmount(new BigDecimal((String) ao[1]));
                Jpa.entityManager().persist(op);
            }
            return null;
        });
        InboundRequest request = run("{\"customerAccountCode\":\"" + code + "\"}");
        assertEquals("application/json", request.getResponseContentType());
        assertEquals("{\"customerAccountCode\":\"" + code + "\",\"totalDebit\":120.5,\"totalCredit\":20,\"balance\":100.5}", request.getResponseBody());
    }

    @Test
    void missingCodeAnswers400ErrorBody() {
        InboundRequest request = run("{}");
        assertEquals(400, request.getResponseStatus());
        assertTrue(request.getResponseBody().contains("\"path\":\"/inbound/balance\""), request.getResponseBody());
    }
}
