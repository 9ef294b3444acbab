/*
 * Runs FibuDestributeurExportJob twice over distributor invoices in the ct_distributor_invoice
 * custom table and checks the text file it writes and the stamps it leaves on each row. Setup
 * commits two seller account entities under one unique contract code: one has a cf_sel_compte_sap
 * value and an internal order, the other has neither. It also commits three invoices, two for the
 * first contract in different months and one for the second contract. The job parameters name the
 * exported month and both contracts, and rows are read back through CustomTableService after each
 * run.
 */
package com.obroto.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.AccountEntity;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FibuDestributeurExportJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void writesTheMonthsInvoicesOfTheContractAndStampsThem() throws Exception {
        Path root = Files.createTempDirectory("fibu");
        // The providers root goes to a temporary directory. The export folder FIBU_GRD/FIBU under
        // the chroot dir is created here so the test knows the path to read.
        ParamBean.getInstance().setProperty("providers.rootDir", root.toString());
        Path folder = Files.createDirectories(Path.of(ParamBean.getInstance().getChrootDir(), "FIBU_GRD", "FIBU"));
        String contract = "GRD" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            AccountEntity seller = new AccountEntity();
            seller.setCode(contract);
            seller.setCfValue("cf_sel_ixnebex_contract", contract);
            seller.setCfValue("cf_sel_compte_sap", "SAP12345");
            seller.setCfValue("cf_sel_ordre_interne", "OI77");
            em.persist(seller);
            // Each flush writes the row before the native update, which runs as plain SQL against
            // account_entity.
            em.flush();
            AccountEntity noSap = new AccountEntity();
            noSap.setCode(contract + "E");
            noSap.setCfValue("cf_sel_ixnebex_contract", contract + "E");
            em.persist(noSap);
            em.flush();
            em.createNativeQuery("update account_entity set account_type = 'ACCT_S' where id in (:ids)").setParameter("ids", List.of(seller.getId(), noSap.getId())).executeUpdate();
            // Worked amounts: for 120.00 with VAT, the insert stores VAT 120/6 = 20 and an amount
            // without VAT of 120*5/6 = 100. These are the 20,00 and 100,00 that the file lines
            // check.
            return new Long[] { invoice(em, contract, "FA0000012345", "2024-02-10", "120.00"), invoice(em, contract, "FA0000099999", "2024-03-10", "60.00"),
                invoice(em, contract + "E", "FA0000054321", "2024-02-11", "60.00") };
        });

        JobExecutionResultImpl result = JobRunner.run(FibuDestributeurExportJob.class.getName(),
            Map.of("code", "FIBU-" + contract, "parametres", "MOIS_EXPORTE=2/2024;ID_CONTRACT=" + contract + "," + contract + "E"));

        // Two rows are processed, the exported month's invoice of each contract. The invoice from
        // the other month is skipped and keeps no file name.
        assertEquals(2, result.getNbItemsCorrectlyProcessed());
        Path file = folder.resolve("FIBU_SAP12345_DIST_202402_01.txt");
        assertTrue(Files.exists(file), result.getReport());
        List<String> lines = Files.readAllLines(file);
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("EULVIS;T_FR;SAP;T_FR;12345/10/2024;KR;1;FB01;10022024;SAP12345;29022024;EUR;"), lines.get(0));
        assertTrue(lines.get(1).contains(";2;31;120,00;120,00;20,00;20,00;"), lines.get(1));
        assertTrue(lines.get(2).contains(";2;40;;;;;100,00;100,00;413411;BE;;OI77;"), lines.get(2));
        Map<String, Object> exported = row(ids[0]);
        assertEquals("FIBU_SAP12345_DIST_202402_01.txt", exported.get("file_name_fibu"));
        assertNotNull(exported.get("export_date"));
        assertNull(row(ids[1]).get("file_name_fibu"));

        JobExecutionResultImpl again = JobRunner.run(FibuDestributeurExportJob.class.getName(),
            Map.of("code", "FIBU-" + contract, "parametres", "MOIS_EXPORTE=2/2024;ID_CONTRACT=" + contract + "," + contract + "E"));
        // A second run exports the same rows again with sequence 02 in the file name. The contract
        // with no cf_sel_compte_sap value leaves that part of the name empty, hence the double
        // underscore.
        assertTrue(again.getReport().endsWith("FIBU__DIST_202402_02.txt"), again.getReport());
        assertEquals("FIBU_SAP12345_DIST_202402_02.txt", row(ids[0]).get("file_name_fibu"));
        assertEquals("FIBU__DIST_202402_02.txt", row(ids[2]).get("file_name_fibu"));
    }

    private static Long invoice(EntityManager em, String contract, String number, String date, String withVat) {
        // Inserts one invoice row with every date set to the given day, derives the VAT and
        // amounts from the amount with VAT, and returns the generated id.
        return ((Number) em.createNativeQuery("insert into ct_distributor_invoice (id_contract, invoice_number, code_vat, creation_date, invoice_date, "
            + "settlement_date, total_amount_with_vat, total_vat_amount, total_amount_ex_vat, amount_ex_vat_20) values (:c, :n, 'V2', "
            + "cast(:d as timestamp), cast(:d as timestamp), cast(:d as timestamp), cast(:t as numeric), cast(:t as numeric) / 6, cast(:t as numeric) * 5 / 6, "
            + "cast(:t as numeric) * 5 / 6) returning id")
            .setParameter("c", contract).setParameter("n", number).setParameter("d", date).setParameter("t", withVat).getSingleResult()).longValue();
    }

    private static Map<String, Object> row(Long id) {
        // Reads one custom table row as a column map in its own transaction, so the stamps the job
        // committed are visible.
        return Jpa.inNewTransaction(() -> new org.cyberix.service.custom.CustomTableService().findById("ct_distributor_invoice", id));
    }
}
