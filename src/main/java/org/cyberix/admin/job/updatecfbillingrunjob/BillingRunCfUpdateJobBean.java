/*
 * Marks billing runs as sent by fetching the ids returned by findByAllInvoiceSent, loading each
 * billing run, setting its SEND_STATUS custom field to SENT, saving it and counting it as
 * correctly processed.
 */
package org.cyberix.admin.job.updatecfbillingrunjob;

import java.math.BigInteger;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.model.billing.BillingRun;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.billing.BillingRunServiceIngenico;
import org.cyberix.service.billing.impl.BillingRunService;

@Stateless
public class BillingRunCfUpdateJobBean extends BaseJobBean {

    @Inject
    private BillingRunServiceIngenico billingRunServiceIngenico;

    @Inject
    private BillingRunService billingRunService;

    /**
     * All billing runs are updated inside the single new transaction opened for this call.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
        List<BigInteger> billingRuns = billingRunServiceIngenico.findByAllInvoiceSent();
        // An empty id list leaves the result counters unchanged.
        billingRuns.forEach(brId -> {
            // Ids come back as BigInteger and are converted to long for the lookup.
            BillingRun br = billingRunService.findById(brId.longValue());
            customFieldInstanceService.setCFValue(br, "SEND_STATUS", "SENT");
            billingRunService.update(br);
            result.addNbItemsCorrectlyProcessed(1L);
        });
    }
}
