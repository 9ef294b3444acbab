package org.cyberix.admin.job.recognizerevenue;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jfree.util.Log;
import org.cyberix.admin.async.SynchronizedIterator;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.recognizerevenue.RecognizeRevenueService;

@Stateless
public class RecognizeRevenueJobBean extends IteratorBasedJobBean<String> {

    private static final long serialVersionUID = -1117556720357725854L;

    private static final Logger log = Logger.getLogger(RecognizeRevenueJobBean.class.getName());

    private Long nbRuns;

    @Inject
    private RecognizeRevenueService recognizeRevenueService;

    /**
     * Point d'entrée principal du batch de reconnaissance de revenus.
     *
     * @param jobExecutionResult résultat d'exécution du job
     * @param jobInstance        instance du job
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
        super.execute(
                jobExecutionResult,
                jobInstance,
                this::initJobAndGetDataToProcess,
                this::processRecognizeRevenueBillTo,
                null, null, null);
    }

    /**
     * Initialise le job : lit le paramètre {@code nbRuns} (-1 = nombre de processeurs)
     * et retourne un itérateur thread-safe sur les BillTo à traiter.
     *
     * @param jobExecutionResult résultat d'exécution du job
     * @return un Optional contenant l'itérateur thread-safe sur les BillTo
     */
    private Optional<Iterator<String>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {

        // When the parameter is absent it defaults to 1; only -1 is replaced below, other values
        // are kept as given.
        nbRuns = (Long) getParamOrCFValue(jobExecutionResult.getJobInstance(), "nbRuns", 1L);
        if (nbRuns == -1) {
            // For example, on a machine with 8 available processors, nbRuns becomes 8.
            nbRuns = (long) Runtime.getRuntime().availableProcessors();
        }

        return Optional.of(new SynchronizedIterator(recognizeRevenueService.findBillTosWithInvoiceStatusSentAndNotRecognized()));
    }

    /**
     * Traite un BillTo : récupère toutes ses factures éligibles dans une
     * {@link java.util.List}, puis les traite séquentiellement en isolant
     * chaque facture en cas d'erreur.
     *
     * @param billToId           code du BillTo
     * @param jobExecutionResult résultat du job
     */
    private void processRecognizeRevenueBillTo(String billToId, JobExecutionResultImpl jobExecutionResult) {

        // A null BillTo code is skipped without a report entry.
        if (billToId == null) {
            return;
        }

        List<Long> invoiceIds = recognizeRevenueService.findInvoicesByBillToWithStatusSentAndNotRecognized(billToId);
        long billToStart = System.currentTimeMillis();
        // An empty invoice list skips the loop and still logs 0 invoices.
        for (Long invoiceId : invoiceIds) {
            long invoiceStart = System.currentTimeMillis();
            try {
                recognizeRevenueService.processRecognizeRevenue(invoiceId);
                // Minutes use integer division, so 125000 ms reports as 2 min and anything under
                // 60000 ms reports as 0 min.
                long d = System.currentTimeMillis() - invoiceStart;
                log.info(String.format("[RecognizeRevenue] billTo=%s invoiceId=%d OK (%d ms / %d min)",
                        billToId, invoiceId, d, d / 60000));

                jobExecutionResult.addReport(" invoiceId " + invoiceId + " processed in " + d + " ms (" + d / 60000 + " min). ");

            } catch (Exception e) {
                long d = System.currentTimeMillis() - invoiceStart;
                log.severe(String.format("[RecognizeRevenue] billTo=%s invoiceId=%d ERROR (%d ms / %d min): %s",
                        billToId, invoiceId, d, d / 60000, e.getMessage()));

                Log.error(e.getStackTrace());

                jobExecutionResult.addReport(" invoiceId " + invoiceId + " in error after " + d + " ms (" + d / 60000 + " min). ");

            }
        }

        // The total covers failed invoices as well as successful ones.
        long billToTotal = System.currentTimeMillis() - billToStart;
        log.info(String.format("[RecognizeRevenue] billTo=%s — %d invoice(s) in %d ms (%d min)",
                billToId, invoiceIds.size(), billToTotal, billToTotal / 60000));
    }

    /**
     * Surcharge pour désactiver les transactions par élément à l'intérieur du job.
     *
     * @return {@code false} — pas de transaction englobante par élément
     */
    @Override
    protected boolean isProcessItemInNewTx() {
        // No new transaction is opened per BillTo item, so any transactional work happens inside
        // the service call made for each invoice.
        return false;
    }


}
