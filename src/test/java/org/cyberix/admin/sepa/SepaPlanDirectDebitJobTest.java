/*
 * Checks SepaPlanDirectDebitJob in two runs, each for its own builder. In the first, a recurrent
 * waiting PAYMENT operation is processed and exactly one new waiting PAYMENT operation is expected
 * for the builder afterwards. In the second, a CREATE operation with a due-date window meets two
 * payment plans on direct-debit invoices of 100. One plan has an active mandate and two 50
 * details; the other has a disabled mandate and one detail. The job is expected to report the
 * missing payment method for the second plan, and to build, file and pay a lot from the first
 * plan's two details. That settles its invoice and marks both details PAID.
 */
package org.cyberix.admin.sepa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.Invoice;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.DDPaymentMethod;
import org.cyberix.model.payments.DDRequestBuilder;
import org.cyberix.model.payments.DDRequestLOT;
import org.cyberix.model.payments.DDRequestLotOp;
import org.cyberix.model.payments.DDRequestOpEnum;
import org.cyberix.model.payments.DDRequestOpStatusEnum;
import org.cyberix.model.payments.MatchingStatusEnum;
import org.cyberix.model.payments.OCCTemplate;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.PaymentMethodEnum;
import org.cyberix.model.payments.PaymentOrRefundEnum;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SepaPlanDirectDebitJob through the start's job runner: the builder's waiting recurrent PAYMENT lot operation is PROCESSED and
 * a new waiting one takes its place for the next run; a CREATE operation turns the due payment plan details into one lot whose
 * items are paid (through the asynchronous payment creation) and written to the lot's file.
 */
class SepaPlanDirectDebitJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void processesRecurrentPaymentOperationAndSchedulesTheNextOne() {
        String code = "PLAN_" + System.nanoTime();
        // The operation already has a lot and is recurrent, which is what should make the job
        // schedule a follow-up.
        Long opId = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            DDRequestBuilder builder = new DDRequestBuilder();
            builder.setCode(code);
            em.persist(builder);
            DDRequestLOT lot = new DDRequestLOT();
            lot.setDdRequestBuilder(builder);
            lot.setPaymentOrRefundEnum(PaymentOrRefundEnum.PAYMENT);
            em.persist(lot);
            DDRequestLotOp op = new DDRequestLotOp();
            op.setDdRequestBuilder(builder);
            op.setDdrequestLOT(lot);
            op.setDdrequestOp(DDRequestOpEnum.PAYMENT);
            op.setStatus(DDRequestOpStatusEnum.WAIT);
            op.setPaymentOrRefundEnum(PaymentOrRefundEnum.PAYMENT);
            op.setRecurrent(true);
            em.persist(op);
            return op.getId();
        });

        JobExecutionResultImpl result = JobRunner.run("SepaPlanDirectDebitJob", Map.of("code", code, "SepaJob_ddRequestBuilder", code));

        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            assertEquals(DDRequestOpStatusEnum.PROCESSED, em.find(DDRequestLotOp.class, opId).getStatus());
            // getSingleResult needs exactly one waiting operation for the builder. The processed
            // original no longer matches, so this finds only the new one and throws if there are
            // none or several.
            DDRequestLotOp next = em.createQuery("select o from DDRequestLotOp o where o.ddRequestBuilder.code = :c and o.status = :s", DDRequestLotOp.class)
                .setParameter("c", code).setParameter("s", DDRequestOpStatusEnum.WAIT).getSingleResult();
            assertEquals(DDRequestOpEnum.PAYMENT, next.getDdrequestOp());
            return null;
        });
    }

    @Test
    void createsLotPaysDueDetailsAndReportsPlanWithoutMandate() {
        String code = "PLANC_" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            DDRequestBuilder builder = new DDRequestBuilder();
            builder.setCode(code);
            em.persist(builder);
            // The CREATE operation has no lot; the job is expected to create one and link it,
            // which the check below reads through the operation.
            DDRequestLotOp op = new DDRequestLotOp();
            op.setDdRequestBuilder(builder);
            op.setDdrequestOp(DDRequestOpEnum.CREATE);
            op.setStatus(DDRequestOpStatusEnum.WAIT);
            op.setPaymentOrRefundEnum(PaymentOrRefundEnum.PAYMENT);
            // The window runs from 30 days ago (86,400,000 ms per day) to tomorrow, so details due
            // yesterday fall inside it.
            op.setFromDueDate(new Date(System.currentTimeMillis() - 86_400_000L * 30));
            op.setToDueDate(new Date(System.currentTimeMillis() + 86_400_000L));
            em.persist(op);
            // A CREDIT template coded PAY_DDT, stored in the same transaction as the plans so it
            // exists when the job runs.
            OCCTemplate payment = new OCCTemplate();
            payment.setCode("PAY_DDT");
            payment.setOccCategory(OperationCategoryEnum.CREDIT);
            em.persist(payment);
            // Plan A has an active mandate and 2 details; plan B has a disabled mandate and 1
            // detail. Only A's details are expected in the lot, hence 2 processed items.
            RecordedInvoice paid = plan(em, code + "_A", true, 2);
            plan(em, code + "_B", false, 1);
            return new Long[] { op.getId(), paid.getId() };
        });

        JobExecutionResultImpl result = JobRunner.run("SepaPlanDirectDebitJob", Map.of("code", code, "SepaJob_ddRequestBuilder", code));

        // Plan B is skipped, and the report names its customer account code.
        assertTrue(result.getReport().contains("Missing direct debit payment method for customerAccount " + code + "_B"), result.getReport());
        assertEquals(2, result.getNbItemsCorrectlyProcessed(), result.getReport());
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            DDRequestLOT lot = em.find(DDRequestLotOp.class, ids[0]).getDdrequestLOT();
            assertNotNull(lot.getFileName());
            // Two items, one for each of plan A's details; plan B adds none.
            assertEquals(2, lot.getDdrequestItems().size());
            assertTrue(lot.getDdrequestItems().stream().allMatch(item -> item.getAutomatedPayment() != null), "a payment for each item");
            // Two payments of 50 cover the invoice's 100, and its matching status is expected to
            // become L.
            assertEquals(MatchingStatusEnum.L, em.find(RecordedInvoice.class, ids[1]).getMatchingStatus());
            // Counts plan A's details now PAID, reaching them through the header tied to the
            // invoice's account operation; count(*) comes back as BigInteger here.
            assertEquals(2L, ((BigInteger) em.createNativeQuery("select count(*) from ct_billing_payment_plan_detail d join ct_billing_payment_plan_header h"
                + " on h.id = d.payment_plan_id where h.account_operation_id = ?1 and d.monthly_payment_status = 'PAID'").setParameter(1, ids[1]).getSingleResult()).longValue());
            return null;
        });
    }

    /** An invoice of 100 to pay by direct debit in details of 50 due yesterday, the customer account's mandate active or not. */
    private static RecordedInvoice plan(EntityManager em, String caCode, boolean activeMandate, int details) {
        // Must run inside an open transaction; the code doubles as the description, so the job's
        // report can name the account by either.
        CustomerAccount ca = new CustomerAccount();
        ca.setCode(caCode);
        ca.setDescription(caCode);
        em.persist(ca);
        DDPaymentMethod mandate = new DDPaymentMethod();
        mandate.setCustomerAccount(ca);
        // An inactive mandate is stored as a disabled payment method, which is what plan B's
        // missing-method report depends on.
        mandate.setDisabled(!activeMandate);
        em.persist(mandate);
        Invoice invoice = new Invoice();
        invoice.setInvoiceNumber("INV" + caCode);
        em.persist(invoice);
        RecordedInvoice ao = new RecordedInvoice();
        ao.setCustomerAccount(ca);
        ao.setInvoice(invoice);
        ao.setAmount(new BigDecimal("100"));
        // The invoice starts fully open: 100 unmatched, 0 matched, status O.
        ao.setUnMatchingAmount(new BigDecimal("100"));
        ao.setMatchingAmount(BigDecimal.ZERO);
        ao.setMatchingStatus(MatchingStatusEnum.O);
        ao.setTransactionCategory(OperationCategoryEnum.DEBIT);
        ao.setPaymentMethod(PaymentMethodEnum.DIRECTDEBIT);
        em.persist(ao);
        // The plan header is inserted natively as ACTIVE, and its generated id is returned.
        Long pph = ((BigInteger) em.createNativeQuery("insert into ct_billing_payment_plan_header (account_operation_id, payment_plan_status) values (?1, 'ACTIVE') returning id")
            .setParameter(1, ao.getId()).getSingleResult()).longValue();
        // The custom field links the account operation to its plan header.
        ao.setCfValue("cf_ao_payment_plan_id", pph);
        // Each detail is 50 due yesterday and PLANNED, so two details total the invoice's 100 and
        // one detail totals 50.
        for (int i = 0; i < details; i++) {
            em.createNativeQuery("insert into ct_billing_payment_plan_detail (payment_plan_id, monthly_payment_amount, monthly_payment_due_date, monthly_payment_status)"
                + " values (?1, 50, now() - interval '1 day', 'PLANNED')").setParameter(1, pph).executeUpdate();
        }
        return ao;
    }
}
