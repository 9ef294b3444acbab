// Stand-in for the billing platform's DDRequestLOTService: only the members this project uses.
package org.cyberix.service.payments.impl;

import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.sepa.DDRejectFileInfos;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.payments.DDRequestItem;
import org.cyberix.model.payments.DDRequestLOT;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class DDRequestLOTService extends PersistenceService<DDRequestLOT> {

    @Inject
    private DDRequestItemService ddRequestItemService;

    /** Marks each direct debit the bank rejected with its reason; an item that does not exist is reported as an error. */
    public void processRejectFile(DDRejectFileInfos ddRejectFileInfos, JobExecutionResultImpl result) throws BusinessException {
        for (Map.Entry<Long, String> rejected : ddRejectFileInfos.getRejectedItems().entrySet()) {
            DDRequestItem item = ddRequestItemService.findById(rejected.getKey());
            if (item == null) {
                result.registerError("DDRequestItem " + rejected.getKey() + " not found");
                continue;
            }
            item.setRejectReason(rejected.getValue() != null ? rejected.getValue() : "RJCT");
            ddRequestItemService.update(item);
        }
    }
}
