/*
 * Handles a billing run event by setting the run's SEND_STATUS custom field to TO_SEND and
 * updating the run. It does this on every call and replaces any earlier status.
 */
package org.cyberix.service.script;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.BillingRun;
import org.cyberix.service.billing.impl.BillingRunService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;

public class ScriptNotifBillingRunIngenico extends Script {


    CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface("CustomFieldInstanceService");
    BillingRunService billingRunService = (BillingRunService) getServiceInterface("BillingRunService");

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {

        BillingRun billingRun = (BillingRun) methodContext.get("CONTEXT_ENTITY");
        customFieldInstanceService.setCFValue(billingRun, "SEND_STATUS", "TO_SEND");
        billingRunService.update(billingRun);

    }
}
