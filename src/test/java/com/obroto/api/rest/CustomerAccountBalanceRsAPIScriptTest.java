/*
 * Runs the balance script through ScriptRunner with only the InboundRequest in the context. The
 * request URI is set so that error bodies can report a path. The tests cover three cases: the
 * balance of unmatched debit and credit amounts, a 400 error body when the code is missing, and a
 * rollback exception when the stored account row cannot be loaded.
 */
package com.obroto.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import javax.ejb.EJBTransactionRolledbackException;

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

    /**
     * Map.of makes the context immutable, and it holds no current user entry.
     */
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
            // An unmatched debit of 120.50 against a credit of 20 gives a balance of 100.5, which
            // the body writes without trailing zeros.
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
        // The path in the error body matches the request URI set in run.
        assertTrue(request.getResponseBody().contains("\"path\":\"/inbound/balance\""), request.getResponseBody());
    }

    /** Hibernate cannot load the account (a null boolean): the transaction is rolled back at the end, and the run ends with that error. */
    @Test
    void anUnloadableCustomerAccountEndsTheRunWithTheRollback() {
        String code = "BAD-" + System.nanoTime();
        // The native insert stores a row with disabled left null, which persisting an entity here
        // does not do; nextval takes the id from the table's sequence.
        Jpa.inNewTransaction(() -> Jpa.entityManager().createNativeQuery("insert into ar_customer_account (id, version, code, disabled, excluded_from_payment)"
                + " values (nextval('ar_customer_account_seq'), 0, :code, null, 0)").setParameter("code", code).executeUpdate());
        // The finally block deletes the row even when the assertion fails, so it does not stay in
        // the database for later tests.
        try {
            assertThrows(EJBTransactionRolledbackException.class, () -> run("{\"customerAccountCode\":\"" + code + "\"}"));
        } finally {
            Jpa.inNewTransaction(() -> Jpa.entityManager().createNativeQuery("delete from ar_customer_account where code = :code").setParameter("code", code).executeUpdate());
        }
    }
}
