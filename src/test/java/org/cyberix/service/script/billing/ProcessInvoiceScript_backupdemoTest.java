/*
 * Builds a small billing graph in one new transaction and returns the ids the checks need. The
 * graph is a customer, its customer account and billing account, a COM invoice type, and a DRAFT
 * invoice flagged with CF_INVOICE_TO_REOPEN. Under the invoice sit one invoice line, a rated
 * transaction tied to both, and a TREATED wallet operation on that rated transaction. The test
 * then hands the invoice to the script as its context entity and checks that the script returns
 * TRUE. A second transaction reloads the three rows and checks that the invoice is canceled, the
 * rated transaction is unlinked from its line and the wallet operation is marked to rerate.
 */
package org.cyberix.service.script.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.InvoiceStatusEnum;
import org.cyberix.model.billing.InvoiceType;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.billing.WalletOperationStatusEnum;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.service.script.Script;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs the demo ProcessInvoiceScript_backupdemo through the start's script runner on a stored draft invoice. */
class ProcessInvoiceScript_backupdemoTest {

    /**
     * Jpa and ScriptRunner below need a running platform, so the boot happens once before any test
     * method of the class.
     */
    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void reopensADraftInvoiceAndMarksItsWalletOperationsToRerate() {
        // The nanoTime suffix keeps the codes and invoice number apart from rows other tests
        // create in the same run.
        String code = "PISB-" + System.nanoTime();
        // The ids come back in a fixed order, read by index later: 0 the invoice, 1 the rated
        // transaction, 2 the wallet operation.
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Customer customer = new Customer();
            customer.setCode(code);
            em.persist(customer);
            CustomerAccount customerAccount = new CustomerAccount();
            customerAccount.setCode(code);
            customerAccount.setCustomer(customer);
            em.persist(customerAccount);
            BillingAccount billingAccount = new BillingAccount();
            billingAccount.setCode(code);
            billingAccount.setCustomerAccount(customerAccount);
            em.persist(billingAccount);
            // Reuses a COM type that an earlier test may have stored; findFirst on the stream
            // gives an empty result instead of the exception getSingleResult would throw when none
            // exists.
            InvoiceType com = em.createQuery("select t from InvoiceType t where t.code = 'COM'", InvoiceType.class).getResultStream().findFirst().orElse(null);
            if (com == null) {
                com = new InvoiceType();
                com.setCode("COM");
                em.persist(com);
            }
            Invoice invoice = new Invoice();
            invoice.setInvoiceNumber(code);
            invoice.setInvoiceDate(new Date());
            invoice.setBillingAccount(billingAccount);
            invoice.setInvoiceType(com);
            invoice.setStatus(InvoiceStatusEnum.DRAFT);
            invoice.setCfValue("CF_INVOICE_TO_REOPEN", true);
            em.persist(invoice);
            InvoiceLine invoiceLine = new InvoiceLine();
            invoiceLine.setInvoice(invoice);
            invoiceLine.setBillingAccount(billingAccount);
            em.persist(invoiceLine);
            RatedTransaction ratedTransaction = new RatedTransaction();
            ratedTransaction.setInvoice(invoice);
            ratedTransaction.setInvoiceLine(invoiceLine);
            em.persist(ratedTransaction);
            WalletOperation walletOperation = new WalletOperation();
            walletOperation.setCode(code);
            // Starting from TREATED means the TO_RERATE status checked at the end can only come
            // from the script.
            walletOperation.setStatus(WalletOperationStatusEnum.TREATED);
            walletOperation.setRatedTransaction(ratedTransaction);
            em.persist(walletOperation);
            return new Long[] { invoice.getId(), ratedTransaction.getId(), walletOperation.getId() };
        });

        // The entity is given as a reference string, so an invoice id of 42 is passed as
        // "@Invoice#42"; the returned map is the context after the script ran.
        Map<String, Object> context = ScriptRunner.run("ProcessInvoiceScript_backupdemo", Map.of(Script.CONTEXT_ENTITY, "@Invoice#" + ids[0]));

        assertEquals(Boolean.TRUE, context.get(Script.RESULT_VALUE));
        // A fresh transaction and entity manager reload the rows, so the checks see what the
        // script stored rather than the objects built above.
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            assertEquals(InvoiceStatusEnum.CANCELED, em.find(Invoice.class, ids[0]).getStatus());
            // The rated transaction must still exist, since find would otherwise give null; only
            // its link to the invoice line is expected to be cleared.
            assertNull(em.find(RatedTransaction.class, ids[1]).getInvoiceLine());
            assertEquals(WalletOperationStatusEnum.TO_RERATE, em.find(WalletOperation.class, ids[2]).getStatus());
            return null;
        });
    }
}
