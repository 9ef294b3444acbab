/*
 * Checks two accounting export helpers against a booted platform. Each step runs in its own
 * transaction, so each read sees committed data. The first test marks one of two fresh account
 * operations with an export file name and checks the dates on which that value is visible. The
 * second builds a customer, account, invoice, recorded invoice and rated transaction, backdates
 * the operation, and reads the header and sales rows the helpers return for it. Codes made from
 * System.nanoTime let repeated runs share one database.
 */
package com.oc.compta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.RatedTransactionOther;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ComptaScriptHelperTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void marksExportedOperationsWithTheFileNameFromToday() {
        // Only the first id is passed to the marker. The second operation is the unmarked control.
        long[] ids = Jpa.inNewTransaction(() -> {
            AccountOperation marked = new AccountOperation();
            marked.setCode("AO-CPT-" + System.nanoTime());
            AccountOperation other = new AccountOperation();
            other.setCode("AO-CPT-" + System.nanoTime());
            Jpa.entityManager().persist(marked);
            Jpa.entityManager().persist(other);
            return new long[] { marked.getId(), other.getId() };
        });
        Jpa.inNewTransaction(() -> {
            ComptaScriptHelper.markAccountOperation(Set.of(ids[0]), "VENTES_20240101.csv");
            return null;
        });
        // The stored value is read at a date a year ahead and at a date a day back. It must be
        // visible from today onward, be absent yesterday, and never appear on the unmarked
        // operation.
        Date nextYear = new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        assertEquals("VENTES_20240101.csv", Jpa.inNewTransaction(
                () -> Jpa.entityManager().find(AccountOperation.class, ids[0]).getCfValue("cf_ao_export_compta", nextYear)));
        assertNull(Jpa.inNewTransaction(
                () -> Jpa.entityManager().find(AccountOperation.class, ids[0]).getCfValue("cf_ao_export_compta", new Date(System.currentTimeMillis() - 24L * 3600 * 1000))));
        assertNull(Jpa.inNewTransaction(
                () -> Jpa.entityManager().find(AccountOperation.class, ids[1]).getCfValue("cf_ao_export_compta", nextYear)));
    }

    @Test
    void selectsInvoiceOperationsCreatedBeforeTodayWithTheirHeaderAndProductLines() {
        String reference = "INV-CPT-" + System.nanoTime();
        long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Customer customer = new Customer();
            customer.setCode("CU-" + reference);
            em.persist(customer);
            CustomerAccount account = new CustomerAccount();
            account.setCode("CA-" + reference);
            account.setCustomer(customer);
            em.persist(account);
            Invoice invoice = new Invoice();
            invoice.setInvoiceNumber(reference);
            em.persist(invoice);
            RecordedInvoice ao = new RecordedInvoice();
            ao.setCode(reference);
            ao.setReference(reference);
            // This is a credit of -120 with a net rated amount of -100. The sales row is expected
            // to carry WRBTR 100.00, which is positive and at scale two, since BigDecimal.equals
            // also compares scale.
            ao.setAmount(new BigDecimal("-120"));
            ao.setTransactionCategory(OperationCategoryEnum.CREDIT);
            ao.setCustomerAccount(account);
            ao.setInvoice(invoice);
            em.persist(ao);
            RatedTransactionOther rt = new RatedTransactionOther();
            rt.setInvoiceId(invoice.getId());
            rt.setAmountWithoutTax(new BigDecimal("-100"));
            em.persist(rt);
            // The flush writes the pending inserts so the native updates can find the operation
            // row. The created date is pushed back to yesterday because the selection takes
            // operations created before today. The prefix is set to 'C' on every provider row, so
            // the expected account column is 'C' followed by the customer id.
            em.flush();
            em.createNativeQuery("update ar_account_operation set created = current_date - 1 where id = :id").setParameter("id", ao.getId()).executeUpdate();
            em.createNativeQuery("update crm_provider set cust_no_prefix = 'C'").executeUpdate();
            return new long[] { ao.getId(), customer.getId() };
        });

        // The export queries return every eligible row in the database, so results are narrowed to
        // this operation's idAO before counting.
        List<Map<String, Object>> headers = rows(Jpa.inNewTransaction(ComptaScriptHelper::findAOENTETESalesToExport), ids[0]);
        assertEquals(1, headers.size(), headers.toString());
        assertEquals("11", headers.get(0).get("BSCHL"));
        assertEquals("C" + ids[1], headers.get(0).get("HKONT/LIFNR/KUNNR"));
        List<Map<String, Object>> sales = rows(Jpa.inNewTransaction(ComptaScriptHelper::findAOSalesToExport), ids[0]);
        assertTrue(sales.stream().anyMatch(row -> "40".equals(row.get("BSCHL")) && new BigDecimal("100.00").equals(row.get("WRBTR"))), sales.toString());
    }

    /**
     * Keeps the rows whose idAO equals the given id. The column is read through Number so any
     * integral type returned by the query compares correctly.
     */
    private static List<Map<String, Object>> rows(List<Map<String, Object>> rows, long aoId) {
        return rows.stream().filter(row -> ((Number) row.get("idAO")).longValue() == aoId).toList();
    }
}
