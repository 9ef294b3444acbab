/*
 * Saves an export record in one transaction, then sets the amount before tax and saves the same
 * record again in a second transaction. Reading the row back by id checks that both saves land on
 * one row.
 */
package leclerc.siplec.ccpro.utils.exportbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;

import org.cyberix.service.custom.CustomTableService;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExportFactureEntryTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void recordsAnExportedInvoiceAndReadsItBack() {
        CustomTableService tables = new CustomTableService();
        ExportFactureEntry entry = new ExportFactureEntry(tables, new HashMap<>());
        // The nanoTime suffix keeps the invoice number distinct from rows left by earlier runs.
        entry.numero_facture("F-" + System.nanoTime());
        entry.facture_id(BigInteger.valueOf(42));
        entry.export_success(true);
        entry.methpaiement(ExportFactureEntry.METH_PAIMENT.DIRECTDEBIT);
        entry.type_client(ExportFactureEntry.TYPECLIENT.SUDC);
        entry.montant_ttc(new BigDecimal("120.00"));
        Jpa.inNewTransaction(() -> {
            entry.save();
            return null;
        });
        entry.montant_ht(new BigDecimal("100.00"));
        Jpa.inNewTransaction(() -> {
            entry.save();
            return null;
        });

        // The row found by id is wrapped in a new entry to read its typed values.
        ExportFactureEntry stored = new ExportFactureEntry(tables,
                Jpa.inNewTransaction(() -> tables.findById(ExportFactureEntry.CTNAME, entry.id().longValue())));
        assertTrue(stored.export_success());
        assertEquals(ExportFactureEntry.METH_PAIMENT.DIRECTDEBIT, stored.methpaiement());
        assertEquals(ExportFactureEntry.TYPECLIENT.SUDC, stored.type_client());
        // BigDecimal equals compares scale too, so the stored amount must keep both decimals of
        // 100.00.
        assertEquals(new BigDecimal("100.00"), stored.montant_ht());
        assertEquals(BigInteger.valueOf(42), stored.facture_id());
    }
}
