/*
 * Persists one customer account, one billing account and three invoices, each with its own invoice
 * type, then runs the job with no parameters. It then reopens each invoice in a new transaction to
 * inspect its recorded invoice. The setup transaction returns the three invoice ids followed by
 * the customer account id, in that order, in the ids array.
 */
package org.cyberix.admin.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Collections;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceType;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CustomAccountOperationsGenerationJob through the start's job runner: each numbered invoice of an accountable type gets its
 * account operation, open for its amount with tax on its customer account; one of a type that is not accountable does not.
 */
class CustomAccountOperationsGenerationJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void generatesAccountOperationOfNumberedInvoicesOfAccountableTypes() {
        String code = "AOGEN_" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            CustomerAccount customerAccount = new CustomerAccount();
            customerAccount.setCode("CA_" + code);
            Jpa.entityManager().persist(customerAccount);
            BillingAccount billingAccount = new BillingAccount();
            billingAccount.setCode("BA_" + code);
            billingAccount.setCustomerAccount(customerAccount);
            Jpa.entityManager().persist(billingAccount);
            // Indexes 0 and 1 are the accountable invoices, 2 is not accountable, and 3 is the
            // customer account id.
            return new Long[] { store(code + "_A", true, "12", billingAccount), store(code + "_B", true, "30.5", billingAccount),
                store(code + "_N", false, "7", billingAccount), customerAccount.getId() };
        });

        JobRunner.run("CustomAccountOperationsGenerationJob", Collections.emptyMap());

        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            for (int i = 0; i < 2; i++) {
                Invoice invoice = em.find(Invoice.class, ids[i]);
                RecordedInvoice operation = invoice.getRecordedInvoice();
                assertEquals("IV_" + invoice.getInvoiceNumber(), operation.getCode());
                // compareTo is used because the two amounts can differ in scale, such as 12 and
                // 12.00, which equals would treat as unequal.
                assertEquals(0, invoice.getAmountWithTax().compareTo(operation.getAmount()));
                assertEquals(0, invoice.getAmountWithTax().compareTo(operation.getUnMatchingAmount()));
                // The operation must sit on the customer account behind the invoice's billing
                // account.
                assertEquals(ids[3], operation.getCustomerAccount().getId());
                assertEquals(ids[i], operation.getInvoice().getId());
            }
            assertNull(em.find(Invoice.class, ids[2]).getRecordedInvoice());
            return null;
        });
    }

    private static Long store(String number, boolean accountable, String amountWithTax, BillingAccount billingAccount) {
        InvoiceType type = new InvoiceType();
        // Each invoice gets its own type, so its accountable flag applies to that invoice alone.
        type.setCode("T_" + number);
        type.setInvoiceAccountable(accountable);
        Jpa.entityManager().persist(type);
        Invoice invoice = new Invoice();
        invoice.setInvoiceNumber(number);
        invoice.setInvoiceType(type);
        invoice.setBillingAccount(billingAccount);
        invoice.setAmountWithTax(new BigDecimal(amountWithTax));
        Jpa.entityManager().persist(invoice);
        // The id is read right after persist, so the ids returned by the setup rely on persist
        // assigning them.
        return invoice.getId();
    }
}
