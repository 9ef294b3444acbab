/*
 * Checks that the accounting-report service writes semicolon-separated lines into a month file
 * under a root directory. The test points the providers.rootDir system property at a JUnit
 * temporary folder and sets a current user for the run. Both are restored in finally, so later
 * tests see the earlier values. Two reports are written, one with two detail lines and one with a
 * single detail line.
 */
package org.cyberix.service.rapportcomptable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.cyberix.model.RapportCompatable;
import org.cyberix.model.RapportCompatableDetail;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.start.Platform;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RapportComptableServiceTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    private static RapportCompatable rapport(String company, String... amounts) {
        RapportCompatable rapport = new RapportCompatable();
        rapport.setCompanyCode(company);
        rapport.setDocumentType("SA");
        rapport.setDocumentDate("05/03/2024");
        rapport.setCurrencyKey("EUR");
        rapport.setDetailList(new java.util.ArrayList<>());
        for (int i = 0; i < amounts.length; i++) {
            RapportCompatableDetail detail = new RapportCompatableDetail();
            detail.setLineNumber(String.valueOf((i + 1) * 10));
            detail.setAmountInDocument(amounts[i]);
            detail.setItemText("TAAS");
            rapport.getDetailList().add(detail);
        }
        return rapport;
    }

    @Test
    void writesOneHeaderAndItsLinesPerInvoiceIntoTheMonthFile(@TempDir Path dir) throws Exception {
        String previousRoot = System.getProperty("providers.rootDir");
        System.setProperty("providers.rootDir", dir.toString());
        try {
            // The expected path below starts with the same TAAS value given to this user, so the
            // two must change together.
            Platform.boot().select(CurrentUserProvider.class).get().reestablishAuthentication(new CyberixUser("compta", "TAAS", Set.of()));
            RapportComptableService service = Platform.boot().select(RapportComptableService.class).get();
            service.generateCSV(List.of(rapport("S01", "12.50", "7.00"), rapport("S02", "3.10")), new Date(1_709_600_000_000L)); // March 2024

            // The file name's month suffix has to match the date passed to generateCSV above, so
            // changing that date also means changing this path.
            List<String> lines = Files.readAllLines(dir.resolve("TAAS/rapport_comptable/INGENICO_Rapport_Comptable_202403.csv"));
            assertEquals(5, lines.size());
            // Filled fields are quoted, while empty fields show as nothing between two semicolons.
            assertEquals("\"header\";\"S01\";\"SA\";\"05/03/2024\";;;\"EUR\";;;;", lines.get(0));
            assertEquals("\"20\";;;\"7.00\";;;;;;\"TAAS\";;;;", lines.get(2));
            assertEquals("\"header\";\"S02\";\"SA\";\"05/03/2024\";;;\"EUR\";;;;", lines.get(3));
        } finally {
            // Clears the user set above even when an assertion has failed.
            Platform.boot().select(CurrentUserProvider.class).get().reestablishAuthentication(null);
            if (previousRoot == null) {
                System.clearProperty("providers.rootDir");
            } else {
                System.setProperty("providers.rootDir", previousRoot);
            }
        }
    }
}
