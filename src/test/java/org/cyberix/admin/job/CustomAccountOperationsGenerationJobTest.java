package org.cyberix.admin.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Collections;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceType;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CustomAccountOperationsGenerationJob through the start's job runner: a numbered invoice of an accountable type gets its
 * account operation; one of a type that is not accountable does not.
 */
class CustomAccountOperationsGenerationJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void generatesAccountOperationOfNumberedInvoicesOfAccountableTypes() {
        String code = "AOGEN_" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> new Long[] { store(code + "_A", true), store(code + "_N", false) });

        JobRunner.run("CustomAccountOperationsGenerationJob", Collections.emptyMap());

        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            assertEquals("IV_" + code + "_A", em.find(Invoice.class, ids[0]).getRecordedInvoice().getCode());
            assertNull(em.find(Invoice.class, ids[1]).getRecordedInvoice());
            return null;
        });
    }

    private static Long store(String number, boolean accountable) {
        InvoiceType type = new InvoiceType();
        type.setCode("T_" + number);
        type.setInvoiceAccountable(accountable);
        Jpa.entityManager().persist(type);
        Invoice invoice = new Invoice();
        invoice.setInvoiceNumber(number);
        invoice.setInvoiceType(type);
        invoice.setAmountWithTax(new BigDecimal("12"));
        Jpa.entityManager().persist(invoice);
        return invoice.getId();
    }
}
