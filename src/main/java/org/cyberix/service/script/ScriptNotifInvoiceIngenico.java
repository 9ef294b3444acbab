/*
 * Handles an invoice event by setting the context invoice's send-status custom field to TO_SEND on
 * every call, replacing any earlier status.
 */
package org.cyberix.service.script;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.Invoice;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;

public class ScriptNotifInvoiceIngenico extends Script {


    CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface("CustomFieldInstanceService");

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {

        Invoice invoice = (Invoice) methodContext.get("CONTEXT_ENTITY");
        customFieldInstanceService.setCFValue(invoice, "BIZTALK_SEND_STATUS", "TO_SEND");

    }

}
