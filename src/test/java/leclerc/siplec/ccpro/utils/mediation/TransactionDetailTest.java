/*
 * Runs every TransactionDetail rule on an in-memory transaction row, first a valid one and then
 * one changed in four fields. It then stores rows to check duplicate detection for transactions
 * and manual operations, and how a manual operation with an error code is listed and described.
 * Last, it checks how EDRDetail copies amounts onto a wallet operation.
 */
package leclerc.siplec.ccpro.utils.mediation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.rating.EDR;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TransactionDetailTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    /**
     * The detail is built with no table service, so the rules see only the row, and the predicate
     * that stands in for the tax lookup accepts only tax id 20. The stream keeps values() order,
     * so failed rules come back in declaration order.
     */
    private static List<TransactionDetail.CODE_ERREUR> failedRules(Map<String, Object> row) {
        TransactionDetail detail = new TransactionDetail(null, row);
        return Arrays.stream(TransactionDetail.CODE_ERREUR.values())
                .filter(rule -> !rule.pass(detail, taxId -> taxId != null && taxId.intValue() == 20))
                .collect(Collectors.toList());
    }

    @Test
    void checksTransactionsAndRecordsManualOperations() {
        // The row is copied into a HashMap because Map.ofEntries is immutable and the later put
        // calls would throw.
        Map<String, Object> row = new HashMap<>(Map.ofEntries(Map.entry("accep_code", "ST-1"), Map.entry("client_id", 7L),
                Map.entry("conca_id", 70L), Map.entry("prod_id", new BigDecimal("3801")), Map.entry("prod_fam_id", 1501),
                Map.entry("prod_qtty", new BigDecimal("40.5")), Map.entry("prod_fact_libelle", "GAZOLE"),
                Map.entry("prix_unit_ht", BigDecimal.ONE), Map.entry("prix_unit_ttc", BigDecimal.TEN), Map.entry("prix_tot_ht", BigDecimal.ONE),
                Map.entry("prix_tot_ttc", BigDecimal.TEN), Map.entry("prod_taux_tva", new BigDecimal("20")), Map.entry("prod_tva_id", "20"),
                Map.entry("trans_date", new Date()), Map.entry("trans_det_id", 1L), Map.entry("trans_id", 2L)));
        assertEquals(List.of(), failedRules(row));
        row.put("prod_fam_id", 1401);
        row.put("emet_code", "EM-1");
        row.put("pasau_id", 5L);
        row.put("prod_tva_id", 19);
        // Changing the product family, adding emet_code and pasau_id, and setting the tax id to 19
        // is expected to fail exactly these four rules.
        assertEquals(List.of(TransactionDetail.CODE_ERREUR.BADGE01, TransactionDetail.CODE_ERREUR.CLIENT01,
                TransactionDetail.CODE_ERREUR.PROD04, TransactionDetail.CODE_ERREUR.PRIX07), failedRules(row));

        CustomTableService tables = new CustomTableService();
        String acceptor = "ACC-" + System.nanoTime();
        Jpa.inNewTransaction(() -> {
            Map<String, Object> stored = new HashMap<>();
            stored.put(TransactionDetail.accep_code, acceptor);
            stored.put(TransactionDetail.acq_id, BigInteger.valueOf(12));
            new TransactionDetail(tables, stored).save();
            return null;
        });
        // A stored row with this acceptor and acq_id 12 counts as a duplicate when no emet code is
        // given, but not with EM-1, which the stored row lacks.
        assertTrue(Jpa.inNewTransaction(() -> TransactionDetail.findDuplication(tables, null, acceptor, BigInteger.valueOf(12), null)));
        assertFalse(Jpa.inNewTransaction(() -> TransactionDetail.findDuplication(tables, null, acceptor, BigInteger.valueOf(12), "EM-1")));

        BigInteger idBo = BigInteger.valueOf(System.nanoTime());
        OperationManuelle operation = Jpa.inNewTransaction(() -> OperationManuelle.create(tables, BigInteger.ONE, new Date(), idBo, "Frais de carte",
                new BigDecimal("10.00"), new BigDecimal("12.00"), null, BigInteger.valueOf(9), BigInteger.ONE, OperationManuelle.FRAIS_SOURCE.BO,
                OperationManuelle.FRAIS_STATUS.IMPORTE, new BigDecimal("20"), null, new Date(), "test"));
        // Setting the FRAIS04 error code and saving is expected to move the operation from IMPORTE
        // to ERREUR, which is how findByStatus finds it below.
        operation.code_erreur(OperationManuelle.CODE_ERREUR.FRAIS04);
        Jpa.inNewTransaction(() -> {
            operation.save();
            return null;
        });
        assertTrue(Jpa.inNewTransaction(() -> OperationManuelle.findDuplication(tables, idBo)));
        OperationManuelle inError = Jpa.inNewTransaction(() -> OperationManuelle.findByStatus(tables, OperationManuelle.FRAIS_STATUS.ERREUR))
                .stream().filter(o -> idBo.equals(o.id_bo())).findFirst().orElseThrow();
        // The description names the BO id and the prestation id 9 passed to create.
        assertEquals("frais BO " + idBo + " : identifiant de prestation BO invalide : 9", inError.description_erreur());

        EDRDetail edr = new EDRDetail(new EDR());
        edr.trans_det_tot_extax(new BigDecimal("40.50"));
        edr.trans_det_tot_intax(new BigDecimal("48.60"));
        edr.prod_up_extax(BigDecimal.ONE);
        edr.record_id(99L);
        WalletOperation wo = new WalletOperation();
        // apply copies the EDR detail onto the wallet operation: 48.60 is 40.50 with 20% tax, and
        // the unit price before tax is 1.
        edr.apply(wo);
        assertEquals(new BigDecimal("48.60"), wo.getAmountWithTax());
        assertEquals(BigDecimal.ONE, wo.getUnitAmountWithoutTax());
        assertEquals(99L, edr.record_id());
    }
}
