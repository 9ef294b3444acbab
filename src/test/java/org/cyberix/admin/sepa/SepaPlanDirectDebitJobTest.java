package org.cyberix.admin.sepa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.payments.DDRequestBuilder;
import org.cyberix.model.payments.DDRequestLOT;
import org.cyberix.model.payments.DDRequestLotOp;
import org.cyberix.model.payments.DDRequestOpEnum;
import org.cyberix.model.payments.DDRequestOpStatusEnum;
import org.cyberix.model.payments.PaymentOrRefundEnum;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SepaPlanDirectDebitJob through the start's job runner: the builder's waiting recurrent PAYMENT lot operation is PROCESSED and
 * a new waiting one takes its place for the next run.
 */
class SepaPlanDirectDebitJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void processesRecurrentPaymentOperationAndSchedulesTheNextOne() {
        String code = "PLAN_" + System.nanoTime();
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
            DDRequestLotOp next = em.createQuery("select o from DDRequestLotOp o where o.ddRequestBuilder.code = :c and o.status = :s", DDRequestLotOp.class)
                .setParameter("c", code).setParameter("s", DDRequestOpStatusEnum.WAIT).getSingleResult();
            assertEquals(DDRequestOpEnum.PAYMENT, next.getDdrequestOp());
            return null;
        });
    }
}
