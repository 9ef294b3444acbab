/*
 * Persists four provisions under one run-specific code and runs the job for the report date
 * 1991-03-31 with the detailed and annual reports turned off. It then reads the CSV the job writes
 * under a temporary providers root.
 */
package org.cyberix.admin.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.cyberix.model.SimulatedProvision;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs AccountingProvisionExportJob: the monthly aggregate report sums the provisions ended by the report date per month and charge code. */
class AccountingProvisionExportJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void writesMonthlyAggregateOfProvisionsEndedByTheReportDate(@TempDir Path root) throws Exception {
        String code = "CH-" + System.nanoTime();
        Jpa.inNewTransaction(() -> {
            provision(code, "1991-01-01", "1991-01-31", "2", "10.5");
            provision(code, "1991-01-10", "1991-01-31", "3", "4.5");
            provision(code, "1991-02-01", "1991-02-28", "1", "7");
            // This provision ends on 1991-04-30, after the report date, so it must not appear in
            // the report.
            provision(code, "1991-03-01", "1991-04-30", "9", "99");
            return null;
        });
        JobExecutionResultImpl result;
        // The root folder is swapped for the temporary one only while the job runs.
        String previousRoot = System.setProperty("providers.rootDir", root.toString());
        try {
            result = JobRunner.run("AccountingProvisionExportJob", Map.of("AccountingProvisionExportJob_endDateReport", "1991-03-31",
                "AccountingProvisionExportJob_detailedReport", "false", "AccountingProvisionExportJob_annualReport", "false"));
        } finally {
            // compute restores the old value, or removes the key when there was none, which
            // System.setProperty would refuse with a null value.
            System.getProperties().compute("providers.rootDir", (key, value) -> previousRoot);
        }

        assertEquals(0, result.getNbItemsProcessedWithError(), result.getReport());
        // The path is the root, then the provider name or DEMO, then the report folder, with the
        // report date as yyyyMMdd in the file name.
        List<String> lines = Files.readAllLines(root.resolve(System.getProperty("cyberix.provider", "DEMO")).resolve("reports/accountingProvision/accounting_provision_aggregate_monthly_19910331.csv"));
        assertEquals("period;code;quantity;amount_ht", lines.get(0));
        // January sums its two provisions, 2 + 3 = 5 and 10.5 + 4.5 = 15, February holds 1 and 7,
        // and March is absent. Values are written with twelve decimals, and only lines with this
        // run's code are compared.
        assertEquals(List.of("1991-01;" + code + ";5.000000000000;15.000000000000", "1991-02;" + code + ";1.000000000000;7.000000000000"), lines.stream().filter(l -> l.contains(code)).toList());
    }

    private static void provision(String code, String start, String end, String quantity, String amount) {
        SimulatedProvision p = new SimulatedProvision();
        p.setCode(code);
        p.setStartDate(java.sql.Date.valueOf(start));
        p.setEndDate(java.sql.Date.valueOf(end));
        p.setQuantity(new BigDecimal(quantity));
        p.setAmountHt(new BigDecimal(amount));
        Jpa.entityManager().persist(p);
    }
}
