/*
 * Checks that SepaBordereauDirectDebitJob handles only the operations of the builder named in its
 * parameters. Two builders each get a PAYMENT lot and a waiting PAYMENT operation. The job runs
 * for the first builder only, and the test checks the state of both operations, the first lot's
 * payment flag, and the job report file found under the temporary provider root.
 */
package org.cyberix.admin.sepa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import javax.persistence.EntityManager;

import org.cyberix.model.payments.DDRequestBuilder;
import org.cyberix.model.payments.DDRequestLOT;
import org.cyberix.model.payments.DDRequestLotOp;
import org.cyberix.model.payments.DDRequestOpEnum;
import org.cyberix.model.payments.DDRequestOpStatusEnum;
import org.cyberix.model.payments.PaymentOrRefundEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SepaBordereauDirectDebitJob through the start's job runner: the waiting PAYMENT lot operation of the builder given runs (its lot
 * gets its payments and the operation is PROCESSED), the job report is written under the provider's folder, and another
 * builder's operation still waits.
 */
class SepaBordereauDirectDebitJobTest {

    /**
     * A temporary folder shared by the class and used as providers.rootDir, so the job report can
     * be found by walking it.
     */
    private static Path root;

    @BeforeAll
    static void boot() throws Exception {
        TestPlatform.boot();
        root = Files.createTempDirectory("sepa-brdr");
        // Set before any job run so the report is written under this folder.
        System.setProperty("providers.rootDir", root.toString());
    }

    @Test
    void runsWaitingPaymentOperationOfTheBuilder() throws Exception {
        String code = "BRDR_" + System.nanoTime();
        // Returns the own operation's id, its lot's id and the other builder's operation id.
        Long[] ids = Jpa.inNewTransaction(() -> {
            DDRequestLotOp own = store(code);
            DDRequestLotOp other = store(code + "_OTHER");
            return new Long[] { own.getId(), own.getDdrequestLOT().getId(), other.getId() };
        });

        // Both the job code and the builder parameter use the run's code, so the job selects only
        // the first builder.
        JobExecutionResultImpl result = JobRunner.run("SepaBordereauDirectDebitJob", Map.of("code", code, "SepaJob_ddRequestBuilder", code));

        // Exactly one, because only the own builder's operation qualifies; the report is shown if
        // the check fails.
        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            assertEquals(DDRequestOpStatusEnum.PROCESSED, em.find(DDRequestLotOp.class, ids[0]).getStatus());
            assertTrue(em.find(DDRequestLOT.class, ids[1]).isPaymentCreated());
            assertEquals(DDRequestOpStatusEnum.WAIT, em.find(DDRequestLotOp.class, ids[2]).getStatus());
            return null;
        });
        // The walk is recursive and its stream is closed by try-with-resources; orElseThrow fails
        // the test when no job_report_ file exists.
        try (Stream<Path> reports = Files.walk(root)) {
            String report = Files.readString(reports.filter(p -> p.getFileName().toString().startsWith("job_report_")).findFirst().orElseThrow());
            assertTrue(report.contains("Total de bordereaux traités en OK: 1"), report);
        }
    }

    /**
     * Must run inside an open transaction; it ties a new builder, PAYMENT lot and waiting PAYMENT
     * operation to one another.
     */
    private static DDRequestLotOp store(String builderCode) {
        EntityManager em = Jpa.entityManager();
        DDRequestBuilder builder = new DDRequestBuilder();
        builder.setCode(builderCode);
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
        em.persist(op);
        return op;
    }
}
