/*
 * Exports invoices as flat EDI text files in ISO-8859-15, moves each invoice's detailed-statement
 * PDFs to the same output directory, and records every attempt in the ct_export_logilec custom
 * table. There are two entry points: exportSelectedReady runs as a batch over the invoice ids
 * returned by a native query, and exportManuel handles a single invoice from a web-service call
 * after checking its BO export and customer category. Both call makeDirs first, because it fills
 * the directory fields that every later step reads. exportInvoice then finds the PDFs, calls
 * exportFile, moves the PDFs, calls exportCT and sets cf_statut_edi to 1. Every file is written or
 * moved into in_process first and only then renamed into out.
 */
package leclerc.siplec.ccpro.beans.logilec;

import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.inject.Inject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import leclerc.siplec.ccpro.beans.utils.TransactionManagingService;
import leclerc.siplec.ccpro.utils.edi.EdiUtils;
import leclerc.siplec.ccpro.utils.scripts.HandlingResult;
import leclerc.siplec.ccpro.utils.scripts.JobScript;
import leclerc.siplec.ccpro.utils.scripts.WSScript;

import org.apache.commons.collections4.ListUtils;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.crm.Customer;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.custom.CustomTableService;

/**
 * Transactions are bean-managed, so the container opens none around these methods; the work runs
 * inside the inherited exec and execOnEntity calls.
 */
@Stateless
@TransactionManagement(TransactionManagementType.BEAN)
public class LogilecService extends TransactionManagingService {

    private static final String CF_STATUT_LOGILEC = "cf_statut_edi";
    private static final String CF_CUS_PUB_PRIVE = "cf_cus_pub_prive";

    private static final String REP_RELEVE_DETAILLE = "sonic/import/bo/releves_detailles";

    private static final String REP_RESULT_ROOT = "sonic/export/logilec";

    /**
     * Export file names end in minute precision: invoiceNumber_yyyyMMddHHmm.txt.
     */
    private static final SimpleDateFormat FILE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");
    /**
     * Returns one row when the invoice has at least one line whose accounting article's first
     * cf_line_type string is TRANSACTION; releveRequired treats an empty result as "statement
     * required".
     */
    private static final String TRANSACTION_EXISTS_QUERY = "select\n" +
            "    1\n" +
            "from\n" +
            "    billing_invoice inv\n" +
            "    join billing_invoice_line il on il.invoice_id = inv.id\n" +
            "    join billing_accounting_article baa on il.accounting_article_id = baa.id\n" +
            "where\n" +
            "    baa.cf_values->'cf_line_type'->0->>'string' = 'TRANSACTION'\n" +
            "    and inv.id = :invId\n" +
            "limit 1\n";
    @Inject
    private CustomTableService customTableService;
    @Inject
    private InvoiceService invoiceService;
    // relevés détaillés
    private File dir_releves_in = null;
    // fichiers en cours d'écriture ou de déplacement
    private File dir_result_in_process = null;
    // fichiers exportés
    private File dir_result_out = null;
    private File dir_result_archi = null;

    /**
     * Resolves the statement input directory and the in_process, out and archi result
     * subdirectories, passing onError to every requireDir call. It returns true only when all four
     * fields are non-null, so callers stop before any file access if one is missing.
     */
    protected boolean makeDirs(Consumer<String> onError){

        File dir_releves = requireDir(REP_RELEVE_DETAILLE, onError);
        if (dir_releves != null){
            dir_releves_in = requireDir(dir_releves, "in", onError);
        }

        File dir_result = requireDir(REP_RESULT_ROOT, onError);
        if (dir_result != null) {
            dir_result_in_process = requireDir(dir_result, "in_process", onError);
            dir_result_out = requireDir(dir_result, "out", onError);
            dir_result_archi = requireDir(dir_result, "archi", onError);
        }
        return dir_releves_in != null && dir_result_in_process != null &&
                dir_result_out != null && dir_result_archi != null;
    }

    /** exporte une facture
     * <li> {@link HandlingResult#SUCCESS fichier d'export Logilec écrit, relevés détaillés déplacés dans out}
     * <li> {@link HandlingResult#SKIP relevé détaillé requis absent}
     * <li> {@link HandlingResult#error(String) problème d'écriture du fichier ou de déplacement relevé détaillé}
     * @param invoice facture à exporter
     * @param warnings récupère les warnings
     * @param releveRequis un relevé RCARTE doit être présent
     * @return statut et erreur éventuelle
     */
    protected HandlingResult exportInvoice(Invoice invoice, List<String> warnings, boolean releveRequis){
        // Lists the input directory (requireNonNull throws if the listing fails) and keeps PDFs
        // whose name holds the invoice number as the fourth underscore-separated field with at
        // least two fields after it, e.g. A_B_C_F100_RCARTE_X.pdf for invoice F100. The invoice
        // number is placed in the regex as it stands.
        List<File> releves = Stream.of(Objects.requireNonNull(dir_releves_in.listFiles())).filter(file ->
            file.isFile() && file.getName().matches(".+_.+_.+_" + invoice.getInvoiceNumber() + "_.+_.+\\.pdf")
        ).toList();
        // The RCARTE subset decides the "statement required" checks; all matched PDFs, RCARTE or
        // not, are still named and moved.
        List<File> releves_rcartes = releves.stream().filter( f ->
                f.getName().matches(".+_.+_.+_" + invoice.getInvoiceNumber() + "_RCARTE_.+\\.pdf")
        ).toList();

        HandlingResult result = HandlingResult.SUCCESS;
        // A missing required RCARTE returns SKIP before anything is written, recorded or flagged.
        // More than one RCARTE gives an error that still goes through exportCT and the status
        // update below.
        if (releveRequis) {
            if (releves_rcartes.isEmpty()) {
                warnings.add("Pas de relevé détaillé pour la facture " + invoice.getInvoiceNumber());
                log.warn("{} : searching in {}", invoice.getInvoiceNumber(), dir_releves_in);
                return HandlingResult.SKIP;
            } else if (releves_rcartes.size() > 1) {
                result = HandlingResult.error("plusieurs RCARTE trouvés " + releves_rcartes.size()
                        + " : " + releves_rcartes.stream().map(File::getAbsolutePath).collect(Collectors.joining(":")));
            }
        }
        // The names are joined with ';' and passed both into the EDI content and into the
        // custom-table row.
        String nomReleves = releves.stream().map(File::getName).collect(Collectors.joining(";"));
        // A one-element array serves as an out-parameter: exportFile stores the written file here
        // while returning its status.
        File[] fichierEdi = new File[1];
        if(result.isSuccess())
            result = exportFile(invoice, nomReleves, fichierEdi);
        if(result.isSuccess()) {
            // déplacement relevés détaillés
            for (File releve : releves) {
                File destFile = new File(dir_result_out, releve.getName());
                // A file whose source path already equals its target is left in place.
                if(destFile.equals(releve)){
                    continue;
                }
                // Any existing file with the same name in out is deleted first; if the delete
                // fails, the loop stops with an error.
                if (destFile.exists()) {
                    if (!destFile.delete()) {
                        result = HandlingResult.error("impossible de supprimer le fichier " +
                                destFile.getAbsolutePath());
                        break;
                    }
                }
                // The PDF goes to in_process (replacing any leftover there) and is then renamed
                // into out, so out only receives whole files. On failure the loop stops, and PDFs
                // already moved stay in out.
                File tmpFile = new File(dir_result_in_process, releve.getName());
                try {
                    Files.move(releve.toPath(), tmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    if (!tmpFile.renameTo(destFile)) {
                        result = HandlingResult.error("impossible de déplacer le fichier " + releve.getAbsolutePath()
                                + " vers le répertoire " + dir_result_out.getAbsolutePath());
                        break;
                    }
                } catch (IOException e) {
                    log.error("for source file {}", releve, e);
                    result = HandlingResult.error("impossible de déplacer le fichier " + releve.getAbsolutePath()
                            + " vers le répertoire " + dir_result_out.getAbsolutePath());
                    break;
                }
            }
        }

        // A row is recorded for success and for every error; only the SKIP return above records
        // nothing.
        exportCT(invoice, fichierEdi[0], result, nomReleves);

        // The status becomes 1 whether the result is a success or an error.
        invoice.setCfValue(CF_STATUT_LOGILEC, 1L);
        invoiceService.update(invoice);

        return result;
    }

    protected HandlingResult exportFile(Invoice invoice, String nomsFichiers, File[] fichierEdi){
        StringBuilder sb = new StringBuilder();
        // exportEdi fills sb and returns an error text, or null when the content is usable.
        String error = EdiUtils.exportEdi(sb, invoice, providerService.getProvider(), nomsFichiers);
        if(error != null){
            return HandlingResult.error(invoice.getInvoiceNumber() + " : " + error);
        }

        // For invoice F100 exported at 14:05 the name is F100_<yyyyMMdd>1405.txt; an existing file
        // with that name in in_process is rejected.
        String fileName = invoice.getInvoiceNumber() + "_" + FILE_DATE_FORMAT.format(new Date()) + ".txt";
        File tempFile = new File(dir_result_in_process, fileName);
        if(tempFile.exists()){
            return HandlingResult.error(invoice.getInvoiceNumber() + " : Fichier déjà existant : " + tempFile.getAbsolutePath());
        }
        // The EDI content is written in ISO-8859-15, not the platform default charset.
        try(FileWriter fw = new FileWriter(tempFile, Charset.forName("ISO-8859-15"))){
            fw.write(sb.toString());
        } catch (IOException e) {
            return HandlingResult.error(invoice.getInvoiceNumber() + " : Pendant écriture de " +
                    tempFile.getAbsolutePath() + " : "+ e.getMessage() );
        }
        File target = new File(dir_result_out, fileName);
        // If the rename fails, the written file stays in in_process and fichierEdi is left null.
        if(!tempFile.renameTo(target)) {
            return HandlingResult.error(invoice.getInvoiceNumber() + " : Impossible de déplacer " +
                    tempFile.getAbsolutePath() + " vers " + dir_result_out.getAbsolutePath());
        }

        fichierEdi[0] = target;
        return HandlingResult.SUCCESS;
    }

    protected void exportCT(Invoice invoice, File fileEdi, HandlingResult result, String nomsFichiers){
        Map<String, Object> entry = new HashMap<>();
        // The result is compared by identity with the SUCCESS constant. On that branch fileEdi was
        // set by exportFile, and the row gets ENVOYE with statut_di A_ENVOYER. Any other result
        // stores a null file name, ERREUR and result.error.
        if(result == HandlingResult.SUCCESS){
            entry.put("num_facture", invoice.getInvoiceNumber());
            entry.put("nom_fichier_plat", fileEdi.getName());
            entry.put("noms_releves", nomsFichiers);
            entry.put("date_creation_facture", invoice.getInvoiceDate());
            entry.put("date_creation_fichier", new Date());
            entry.put("statut_envoi_logilec", "ENVOYE");
            entry.put("message_erreur", null);
            entry.put("statut_di", "A_ENVOYER");
        } else{
            entry.put("num_facture", invoice.getInvoiceNumber());
            entry.put("nom_fichier_plat", null);
            entry.put("noms_releves", nomsFichiers);
            entry.put("date_creation_facture", invoice.getInvoiceDate());
            entry.put("date_creation_fichier", new Date());
            entry.put("statut_envoi_logilec", "ERREUR");
            entry.put("message_erreur", result.error);
            entry.put("statut_di", "ERREUR");
        }
        customTableService.create("ct_export_logilec", entry);
    }

    /** exporte les factures sélectionnées
     *  <li> export : cf_statut_edi = 1.
     * @param jobContext contexte du job
     * @param querySelectInv requête native retournant les id des factures à exporter
     * @param requireReleves un relevé RCARTE doit être présent pour chaque facture
     */
    public void exportSelectedReady(JobScript.JobContext jobContext, String querySelectInv, boolean requireReleves){
        // Directory problems are reported as KO through the job context, and the job ends without
        // selecting invoices.
        if(!makeDirs(jobContext::reportKO))
            return;
        List<Number> toExport = findExportableInvoices(jobContext, querySelectInv);

        Map<String, Object> filters = new HashMap<>();
        final int partitionSize = 1000;

        // Ids are processed in chunks of 1000. The same filter map is reused, with its "inList id"
        // entry replaced for each chunk, and requireReleves picks which per-invoice callback
        // execOnEntity receives.
        for (List<Number> l : ListUtils.partition(toExport, partitionSize)) {
            filters.put("inList id", l);
            execOnEntity(jobContext, invoiceService, filters, requireReleves ? this::exportRelevesRequired : this::exportRelevesOption, partitionSize, null);
        }
    }

    protected List<Number> findExportableInvoices(JobScript.JobContext jobContext, String querySelectInv) {
        List<Number> toExport = new ArrayList<>();
        exec(() -> {
            // Each id is converted to a long whatever numeric type the native query returns. A
            // query failure is reported as KO, and the list filled so far, possibly empty, is
            // returned.
            List<? extends Number> toAdd = entityManager.createNativeQuery(querySelectInv).getResultList();
            for(Number n : toAdd)
                toExport.add(n.longValue());
        }, ex -> jobContext.reportKO(ex.getMessage()));
        log.debug("invoices to export {}", toExport);

        return toExport;
    }

    /** exporte une facture et remonte les warnings au job
     * <li> {@link HandlingResult#SUCCESS fichier d'export Logilec écrit, relevés détaillés déplacés dans out}
     * <li> {@link HandlingResult#SKIP relevé détaillé requis absent}
     * <li> {@link HandlingResult#error(String) erreur d'export ou de déplacement du relevé détaillé}
     * @param jobContext contexte du job
     * @param invoice facture à exporter
     * @return statut de l'export
     */
    protected HandlingResult exportReady(JobScript.JobContext jobContext, Invoice invoice, boolean releveRequired){
        // Warnings are collected per invoice and forwarded to the job as WARN entries after the
        // export.
        List<String> warnings = new ArrayList<>();
        HandlingResult result = exportInvoice(invoice, warnings, releveRequired);
        for(String warning: warnings){
            jobContext.reportWARN(warning);
        }
        return result;
    }

    /**
     * These two adapters fix the statement requirement so that each matches the two-argument
     * callback shape that execOnEntity receives.
     */
    protected HandlingResult exportRelevesRequired(JobScript.JobContext jobContext, Invoice invoice){
        return exportReady(jobContext, invoice, true);
    }

    protected HandlingResult exportRelevesOption(JobScript.JobContext jobContext, Invoice invoice){
        return exportReady(jobContext, invoice, false);
    }

    /**
     * ADJ invoices never need a statement; other invoices need one only when they have no
     * TRANSACTION line.
     */
    protected boolean releveRequired(Invoice inv){
        if("ADJ".equals(inv.getInvoiceType().getCode()))
            return false;

        return entityManager.createNativeQuery(TRANSACTION_EXISTS_QUERY)
                .setParameter("invId", inv.getId())
                .getResultList().isEmpty();
    }

    /**
     * <li> {@code 200 fichier exporté, relevés détaillés déplacés dans out, ligne ajoutée dans ct_export_logilec, cf_statut_edi = 1}
     * <li> {@code 404 facture introuvable}
     * <li> {@code 400 facture non exportée au BO}
     * <li> {@code 500 catégorie != Public, cf_statut_edi = 2}
     * <li> {@code 400 relevé détaillé requis absent}
     * <li> {@code 500 erreur d'export ou de déplacement de relevé détaillé}
     * @param invoiceCode facture à exporter
     */
    public void exportManuel(WSScript.WSContext wsContext, String invoiceCode){
        // The whole web handler runs inside exec, and each check ends the handler after setting a
        // portal error.
        exec(() -> {
        if(!makeDirs(s -> wsContext.setPortalError(500, s))){
            return;
        }
        Invoice invoice = invoiceService.findByInvoiceNumber(invoiceCode);
        if(invoice == null) {
            wsContext.setPortalError(404, "Invoice " + invoiceCode + " not found ");
            return;
        }
        // The invoice counts as exported to BO only when exactly one itf_oc_bo_factures row
        // matches its id with export_success 1.
        boolean invoiceExportedBO = 1 == customTableService.count("itf_oc_bo_factures",
                new PaginationConfiguration(Map.of("facture_id", invoice.getId(), "export_success", 1)));
        if(!invoiceExportedBO) {
            wsContext.setPortalError(400, "Facture " + invoiceCode + " non EXPORTE au BO");
            return;
        }

        Customer customer = invoice.getBillingAccount().getCustomerAccount().getCustomer();
        String compteCategorie = (String) customer.getCfValue(CF_CUS_PUB_PRIVE);

        // A customer whose category is not "Public" gets status 2 and a 500 error, and no file is
        // produced.
        if(!"Public".equals(compteCategorie)){
            invoice.setCfValue(CF_STATUT_LOGILEC, 2L);
            invoiceService.update(invoice);
            wsContext.setPortalError(500, invoice.getInvoiceNumber() + " : catégorie non public : skip, cf=" + invoice.getCfValues().asJson());
            return;
        }
        List<String> warnings = new ArrayList<>();
        // Unlike the batch job, the statement requirement here is decided per invoice by
        // releveRequired.
        HandlingResult res = exportInvoice(invoice, warnings, releveRequired(invoice));
        // Warnings are only logged here; the caller sees them in the 200 response message.
        for (String war : warnings) {
            log.warn(war);
        }
        if(res.isError()) {
            log.error(res.error);
            wsContext.setPortalError(500, res.error);
            return;
        }

        // SKIP means the required RCARTE is missing and maps to 400; error results were already
        // answered with 500 above.
        if(res.isSkip()) {
            wsContext.setPortalError(400, "élément manquant pour facture " + invoiceCode);
            return;
        }
        wsContext.setPortalResponse(WSScript.WSContext.PortalResult.success(200)
                .addField("message", "resultat : " + res.type + " warnings : " + warnings));
    });
    }

}
