/*
 * Runs the dunning helper from start to finish. It computes the dunning delay of an account
 * operation whose lock periods overlap, stores a dunning action and reads it back as pending
 * export. It then writes the action as a CSV line, moves the file into the to_send folder, and
 * checks that updating the action takes it off the pending list. Each database step runs in its
 * own new transaction, so every read sees what the step before it committed.
 */
package com.oc.recouvrement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.commons.utils.CsvBuilder;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecouvrementScriptHelperTest {

    @BeforeAll
    static void boot() {
        // Boots the platform once, before any test method of the class runs.
        TestPlatform.boot();
    }

    @Test
    void buildsDunningActionsAndExportsThemAsCsv(@TempDir Path dir) throws Exception {
        LocalDate today = LocalDate.now();
        AccountOperation invoice = new AccountOperation();
        invoice.setCfValue("cf_ao_dunning_start_date", RecouvrementScriptHelper.convertToDate(today.minusDays(40)));
        // The two lock periods, stored at indexes 0 and 1, overlap from day -25 to day -20, which
        // is why their union is 15 days and not 20.
        invoice.setCfValue("cf_ao_dunning_lock_reason", new DatePeriod(RecouvrementScriptHelper.convertToDate(today.minusDays(30)),
                RecouvrementScriptHelper.convertToDate(today.minusDays(20))), 0, "LITIGE");
        invoice.setCfValue("cf_ao_dunning_lock_reason", new DatePeriod(RecouvrementScriptHelper.convertToDate(today.minusDays(25)),
                RecouvrementScriptHelper.convertToDate(today.minusDays(15))), 1, "PLAN");
        // 40 days of dunning minus the locks from day -30 to day -15, overlaps counted once
        assertEquals(25L, RecouvrementScriptHelper.calcDelai(invoice));

        // The nanoTime suffix makes the contract code unique, so actions left by earlier runs in
        // the shared database never pass the filters below.
        String contract = "SUB-" + System.nanoTime();
        // Map.of is immutable, so its pairs are copied into a HashMap before the map goes to the
        // helper.
        Map<String, Object> action = new HashMap<>(Map.of("cf_dunact_statut", "A_ENVOYER", "cf_dunact_num_contrat", contract,
                "cf_dunact_num_client", "CLI-1", "cf_dunact_num_tel", "33612345678", "cf_dunact_solde", new BigDecimal("85.5"), "cf_dunact_delai", 25L));
        Jpa.inNewTransaction(() -> RecouvrementScriptHelper.addDunningAction(action));
        // Other pending actions may exist, so the one to export is picked by its unique contract.
        Map<String, Object> toExport = Jpa.inNewTransaction(RecouvrementScriptHelper::findDunningActionToExport).stream()
                .filter(a -> contract.equals(a.get("cf_dunact_num_contrat"))).findFirst().orElseThrow();

        CsvBuilder csv = new CsvBuilder();
        RecouvrementScriptHelper.addHeader(csv);
        RecouvrementScriptHelper.addLineToCSV(csv, toExport);
        // Row 0 is the header. In row 1 the phone number gains a leading plus, the balance 85.5 is
        // written at scale four as 85.5000, and the delay 25 sits after the empty columns.
        assertEquals(contract + ";;CLI-1;+33612345678;;;;85.5000;;;25;", csv.toString().split("\n")[1]);

        Path file = RecouvrementScriptHelper.creatPathFileInProgress(dir + "/", "Contentieux", "dunning.csv");
        Files.writeString(file, csv.toString());
        // The file is created under the in-progress path and then moved; the assertion below
        // expects it at contentieux/to_send under the temp folder.
        RecouvrementScriptHelper.moveToSend(dir + "/", file, "contentieux");
        assertTrue(Files.exists(dir.resolve("contentieux/to_send/dunning.csv")));
        // inNewTransaction takes a value-returning lambda, so the void update is followed by
        // return null.
        Jpa.inNewTransaction(() -> {
            RecouvrementScriptHelper.updateDunningAction(toExport, "dunning.csv");
            return null;
        });
        List<Map<String, Object>> left = Jpa.inNewTransaction(RecouvrementScriptHelper::findDunningActionToExport);
        // Once the update has run with the file name, the action must no longer be returned as
        // pending export.
        assertTrue(left.stream().noneMatch(a -> contract.equals(a.get("cf_dunact_num_contrat"))));
    }
}
