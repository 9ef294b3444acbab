/*
 * Builds an export JSON payload for each invoice id that BiztalkService supplies and stores it on
 * the invoice, using an aggregated payload for configured sellers. The inherited iterator job
 * drives the run. initJobAndGetDataToProcess runs first and reads the job parameters into the
 * nbRuns and sellers fields. Its iterator then feeds createOrUpdateBiztalkPayload one id at a
 * time. Because those fields are filled during initialization, the processor relies on it having
 * run before any item.
 */
package org.cyberix.admin.job.aggregation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.jfree.util.Log;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.biztalk.BiztalkService;
import org.cyberix.service.exportorder.ExportOrderService;
import org.cyberix.service.invoice.InvoiceServiceIngenico;

@Stateless
public class AggregationPayloadJobBean extends IteratorBasedJobBean<Long> {

    private static final long serialVersionUID = -1117556720357725853L;

    private Long nbRuns;

    private List<String> sellers = new ArrayList<>();

    @Inject
    private ExportOrderService exportOrderService;

    @Inject
    private InvoiceService invoiceService;

    @Inject
    private BiztalkService biztalkService;

    @Inject
    private InvoiceServiceIngenico invoiceServiceIngenico;

    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
        // Only the initializer and the per-item processor are supplied, and the remaining three
        // hooks are passed as null.
        super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess, this::createOrUpdateBiztalkPayload, null, null, null);
    }

    private Optional<Iterator<Long>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
        nbRuns = (Long) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "nbRuns", 1L);
        // Seller codes are configured as a semicolon-separated list
        this.sellers = Arrays.asList(((String) this.getParamOrCFValue(jobExecutionResult.getJobInstance(), "CF_SELLER_LIST", "")).split(";"));
        // A value of -1 is replaced by the processor count, for example 8 on an eight-core host.
        if (nbRuns == -1) {
            nbRuns = (long) Runtime.getRuntime().availableProcessors();
        }
        return biztalkService.initJobAndGetDataToProcess();
    }

    private void createOrUpdateBiztalkPayload(Long invoiceId, JobExecutionResultImpl jobExecutionResult) {
        try {
            Invoice invoice = invoiceService.findById(invoiceId, Arrays.asList("subscription", "tradingCountry"));

            String exportJson;
            // This is an exact, case-sensitive match against the split list, with no trimming.
            // With CF_SELLER_LIST set to "S1; S2" the second entry is " S2", so seller S2 gets the
            // non-aggregated payload.
            final boolean aggregate = sellers.contains(invoice.getSeller().getCode());
            if (aggregate) {
                exportJson = biztalkService.createBiztalkPayloadAggreged(invoice);
            } else {
                exportJson = biztalkService.createBiztalkPayload(invoice);
            }

            log.info("Generating and storing exportJSON for invoice : {}", invoiceId);
            invoiceServiceIngenico.updateJsonPayload(invoice, exportJson);

        } catch (Exception e) {
            Log.error(e.getMessage());
            // The exception is swallowed here, so the failure is counted as one errored item and
            // its message is added to the report without propagating.
            jobExecutionResult.addNbItemsProcessedWithError(1L);
            jobExecutionResult.addReport(e.getMessage());
        }
    }

    @Override
    protected boolean isProcessItemInNewTx() {
        return true;
    }

}
