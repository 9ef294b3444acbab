/*
 * Saves a Cash On Time file outcome whose invoice number is set after construction, and reads it
 * back by id in a second transaction. It then checks that a matching object built from invoice
 * entries exposes their account operations.
 */
package leclerc.siplec.ccpro.utils.cashontime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CashOnTimeFileTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void recordsTheFileOutcomeAndGroupsInvoicesToMatch() {
        CustomTableService tables = new CustomTableService();
        // Taking values()[0] checks the round trip of whichever outcome is declared first.
        CashOnTime_File file = new CashOnTime_File(tables, "COT_20240305.csv", "2 paiements en écart", new Date(),
                CashOnTime_File.ERREUR_FICHIER.values()[0]);
        file.numFacture("F-77");
        Jpa.inNewTransaction(() -> {
            file.save();
            return null;
        });
        CashOnTime_File stored = Jpa.inNewTransaction(() -> CashOnTime_File.finhdById(tables, file.id().longValue()));
        assertEquals("F-77", stored.numFacture());
        assertEquals(CashOnTime_File.ERREUR_FICHIER.values()[0], stored.erreurFichier());

        AccountOperation invoice = new RecordedInvoice();
        // With no payments and one invoice entry for 12.50, getInvoices is expected to return just
        // that entry's account operation.
        COTMatchingObject matching = new COTMatchingObject(List.of(), List.of(new InvoiceEntry(invoice, new BigDecimal("12.50"), null, "CA-1")));
        assertEquals(List.of(invoice), matching.getInvoices());
    }
}
