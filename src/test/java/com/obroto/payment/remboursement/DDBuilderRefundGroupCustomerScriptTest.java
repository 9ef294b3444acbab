/*
 * Runs the refund direct-debit script end to end and checks the XML file it writes. A lot row and
 * two item rows are committed first, and a system property points the script's output at a
 * temporary folder. The script is then run by name with the lot id, and the file named after the
 * lot's file number is read back. The checks cover the transaction count, the control sum over the
 * items (10.5 + 20 = 30.50), the execution date taken from the lot's due date, and amounts written
 * with two decimals in EUR.
 */
package com.obroto.payment.remboursement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs DDBuilderRefundGroupCustomerScript on a refund lot stored in ct_remboursements_lot / ct_remboursements. */
class DDBuilderRefundGroupCustomerScriptTest {

    @BeforeAll
    static void boot() {
        // Boots the shared test platform once, before any test method of the class runs.
        TestPlatform.boot();
    }

    @Test
    void writesThePain001FileOfTheLotItems() throws Exception {
        Path dir = Files.createTempDirectory("refunds");
        // This must be set before the script runs, because the expected file is resolved under
        // this folder.
        System.setProperty("refund.dd.output.dir", dir.toString());
        // The nanoTime suffix gives each run a new file number, so the expected file cannot be one
        // left by an earlier lot.
        String fileNumber = "REMB-" + System.nanoTime();
        // The lot and its items are committed in their own transaction so the script, which runs
        // afterwards, can read them.
        Long lotId = Jpa.inNewTransaction(() -> {
            CustomTableService tables = new CustomTableService();
            Map<String, Object> lot = new HashMap<>();
            lot.put("numero_fichier", fileNumber);
            lot.put("iban", "FR7630001007941234567890185");
            lot.put("bic", "BDFEFRPPCCT");
            lot.put("due_date", java.sql.Timestamp.valueOf("2031-02-03 23:59:59"));
            Long id = tables.create("ct_remboursements_lot", lot);
            // Each pair is an item amount and its IBAN; 10.5 must come out as 10.50, and together
            // with 20 the control sum is 30.50.
            for (String[] item : new String[][] { { "10.5", "FR1420041010050500013M02606" }, { "20", "FR7610107001011234567890129" } }) {
                Map<String, Object> row = new HashMap<>();
                row.put("id_lot", id);
                row.put("amount", new BigDecimal(item[0]));
                row.put("iban", item[1]);
                tables.create("ct_remboursements", row);
            }
            return id;
        });

        // The lot id is passed as a string under the lot table's name, and the script must report
        // the absolute path of the file it wrote as its result value.
        Map<String, Object> context = ScriptRunner.run("DDBuilderRefundGroupCustomerScript", Map.of("ct_remboursements_lot", String.valueOf(lotId)));

        Path file = dir.resolve(fileNumber + ".xml");
        assertEquals(file.toFile().getAbsolutePath(), context.get(Script.RESULT_VALUE));
        String xml = Files.readString(file);
        assertTrue(xml.contains("<NbOfTxs>2</NbOfTxs>") && xml.contains("<CtrlSum>30.50</CtrlSum>"), xml);
        // The due date carries a time of 23:59:59, yet only the day must appear as the requested
        // execution date.
        assertTrue(xml.contains("<ReqdExctnDt>2031-02-03</ReqdExctnDt>"), xml);
        assertTrue(xml.contains("<InstdAmt Ccy=\"EUR\">10.50</InstdAmt>") && xml.contains("<IBAN>FR7610107001011234567890129</IBAN>"), xml);
        System.clearProperty("refund.dd.output.dir");
    }
}
