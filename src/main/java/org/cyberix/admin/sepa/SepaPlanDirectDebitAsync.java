/*
 * Runs the per-item payment creation for a list of direct-debit request items on a separate
 * asynchronous call. For each item, the invoice operation id and plan id are matched from the
 * supplied rows, and the work is handed to UnitSepaPlanDirectDebitJobBean.
 */
package org.cyberix.admin.sepa;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.payments.DDRequestItem;
import org.cyberix.service.job.JobExecutionService;
import org.slf4j.Logger;

@Stateless
public class SepaPlanDirectDebitAsync {

    @Inject
    private Logger log;

    @Inject
    private UnitSepaPlanDirectDebitJobBean unitSepaPlanDirectDebitJobBean;

    @Inject
    private JobExecutionService jobExecutionService;

    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public Future<String> launchAndForgetPaymentCreation(List<DDRequestItem> ddRequestItems, List<Map<String, Object>> listPPDToPayOrRefunds,
            JobExecutionResultImpl result) throws BusinessException {
        for (DDRequestItem ddRequestItem : ddRequestItems) {
            if (result != null && !jobExecutionService.isJobRunningOnThis(result.getJobInstance())) {
                break;
            }
            Long aoInvoiceId = null;
            Long ppdId = null;
            if (listPPDToPayOrRefunds != null) {
                // Rows are matched on ddr_item_id. If several rows match, the last one wins, and
                // with no match both ids are passed as null.
                for (Map<String, Object> ppdToPayOrRefund : listPPDToPayOrRefunds) {
                    Long ddRequestItemId = (Long) ppdToPayOrRefund.get("ddr_item_id");
                    if (ddRequestItem.getId().equals(ddRequestItemId)) {
                        aoInvoiceId = (Long) ppdToPayOrRefund.get("ao_id");
                        ppdId = (Long) ppdToPayOrRefund.get("ppd_id");
                    }
                }
            }
            try {
                unitSepaPlanDirectDebitJobBean.execute(result, ddRequestItem, aoInvoiceId, ppdId);
            } catch (Exception e) {
                log.warn("Error on launchAndForgetPaymentCreation", e);
                if (result != null) {
                    result.registerError(e.getMessage());
                }
            }
        }
        return new AsyncResult<String>("OK");
    }
}
