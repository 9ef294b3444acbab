/*
 * Stores a tax and a DetailsTax row that links a back-office tax id to that tax's code. It then
 * calls computeTaxes with a wallet operation whose EDR carries that id, once for the client
 * column, once for the emetteur column, and once with an empty context.
 */
package leclerc.siplec.ccpro.utils.tax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.model.billing.Tax;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.rating.EDR;
import org.cyberix.service.catalog.impl.TaxService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.start.Jpa;
import org.cyberix.start.Platform;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DetailsTaxTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void findsTheTaxOfTheBackOfficeTaxIdForTheWantedParty() throws Exception {
        // The remainder keeps the id below one billion while changing per run, and the tax code
        // reuses it so each run gets its own tax.
        long pftvxId = System.nanoTime() % 1_000_000_000L;
        String code = "TVA20-" + pftvxId;
        CustomTableService tables = new CustomTableService();
        Jpa.inNewTransaction(() -> {
            Tax tax = new Tax();
            tax.setCode(code);
            Jpa.entityManager().persist(tax);
            DetailsTax line = new DetailsTax(tables, new HashMap<>());
            line.pftvx_id(BigInteger.valueOf(pftvxId));
            line.taxCodeClient(code);
            line.save();
            return null;
        });
        TaxService taxService = Platform.boot().select(TaxService.class).get();
        EDR edr = new EDR();
        // computeTaxes is expected to read the back-office tax id from decimalParam3, reached
        // through the TAX_WALLET_OPERATION context entry.
        edr.setDecimalParam3(BigDecimal.valueOf(pftvxId));
        WalletOperation wo = new WalletOperation();
        wo.setEdr(edr);
        Map<String, Object> context = Map.of("TAX_WALLET_OPERATION", wo);

        List<Tax> taxes = Jpa.inNewTransaction(() -> DetailsTax.computeTaxes(context, DetailsTax.taxCodeClient, taxService, tables));
        assertEquals(List.of(code), taxes.stream().map(Tax::getCode).toList());
        // Only the client column is supported; the same context with taxCodeEmetteur must throw.
        assertThrows(UnsupportedOperationException.class,
                () -> Jpa.inNewTransaction(() -> DetailsTax.computeTaxes(context, DetailsTax.taxCodeEmetteur, taxService, tables)));
        // With no wallet operation in the context the result is an empty list, here without an
        // open transaction.
        assertEquals(List.of(), DetailsTax.computeTaxes(Map.of(), DetailsTax.taxCodeClient, taxService, tables));
    }
}
