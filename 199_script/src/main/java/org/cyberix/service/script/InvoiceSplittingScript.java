/*
 * Splits the invoice lines of a billing run into several invoice line groups, but only when the
 * billing account's CF_BA_INVOICE_SPLIT flag is set. The execute method reads the default group
 * and the billing account from the context. It either keeps the default group whole or hands it to
 * the sorting loop. That loop creates one group per distinct split key, taking the header fields
 * from the default group. The groups are returned as a list under RESULT_VALUE.
 */
package org.cyberix.service.script;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.InvoiceLinesGroup;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;

/**
 * Splits the invoice lines of the default group into separate groups,
 * one per value of the invoice line custom field CF_INVOICE_LINE_SPLIT_MAP_KEY.
 */
public class InvoiceSplittingScript extends Script {
    private final CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface(CustomFieldInstanceService.class.getSimpleName());

    public void execute(Map<String, Object> context) throws BusinessException {
        log.info("Starting splitting..................");
        log.trace("EXECUTE context {}",context);
        context.forEach((s, o) -> log.info("{}={}", s, o));
        InvoiceLinesGroup defaultGroup = (InvoiceLinesGroup) context.get("invoiceLinesGroup");
        
        Map<String, InvoiceLinesGroup> allInvoiceLinesGroups = new HashMap<>();
        BillingAccount billingAccount = (BillingAccount)context.get("CONTEXT_ENTITY");
        // The flag is read as a Double; any non-null, non-zero value such as 1.0 turns splitting
        // on, while null or 0.0 leaves the lines in one group.
        Double invoiceSplitFlag = (Double) customFieldInstanceService.getCFValue(billingAccount, "CF_BA_INVOICE_SPLIT");
        boolean splitIsActive = invoiceSplitFlag != null && invoiceSplitFlag != 0;

        // The result list follows HashMap iteration order, not line order. When splitting is active,
        // an empty default group yields an empty list.
        if (splitIsActive) {
            sortingInvoiceLines(allInvoiceLinesGroups, defaultGroup);
        } else {
            // Without splitting, the result is a one-element list holding the default group object
            // itself, not a copy.
            allInvoiceLinesGroups.put(null, defaultGroup);
        }
        // When splitting is active, the default group is not in the result; its lines are spread
        // over the new groups instead.
        context.put("RESULT_VALUE", new ArrayList(allInvoiceLinesGroups.values()));
    }

    private void sortingInvoiceLines(
            Map<String, InvoiceLinesGroup> allInvoiceLinesGroups,
            InvoiceLinesGroup defaultGroup) {
        for (InvoiceLine invoiceLine : defaultGroup.getInvoiceLines()) {
            // Lines with no value for the custom field get a null key, which HashMap accepts, so
            // they all share one group whose invoice key is null.
            String invoiceKey = (String) customFieldInstanceService.getCFValue(invoiceLine, "CF_INVOICE_LINE_SPLIT_MAP_KEY");
            InvoiceLinesGroup invoiceLinesGroup = allInvoiceLinesGroups.get(invoiceKey);
            if (invoiceLinesGroup == null) {
                invoiceLinesGroup = defaultGroupToNewInvoiceLineGroupMapping(defaultGroup, invoiceKey);
                allInvoiceLinesGroups.put(invoiceKey, invoiceLinesGroup);
            }
            // Lines keep their original relative order inside each group, because they are
            // appended in the order the default group lists them.
            invoiceLinesGroup.getInvoiceLines().add(invoiceLine);
        }
    }

    /**
     * Only header fields are copied, never the lines, so each new group holds only the lines the
     * sorting loop adds for its key.
     */
    private InvoiceLinesGroup defaultGroupToNewInvoiceLineGroupMapping(InvoiceLinesGroup defaultGroup, String invoiceKey) {
        InvoiceLinesGroup invoiceLinesGroup = new InvoiceLinesGroup();
        invoiceLinesGroup.setInvoiceKey(invoiceKey);
        invoiceLinesGroup.setBillingAccount(defaultGroup.getBillingAccount());
        invoiceLinesGroup.setBillingCycle(defaultGroup.getBillingCycle());
        invoiceLinesGroup.setSeller(defaultGroup.getSeller());
        invoiceLinesGroup.setInvoiceType(defaultGroup.getInvoiceType());
        invoiceLinesGroup.setPaymentMethod(defaultGroup.getPaymentMethod());
        invoiceLinesGroup.setOpenOrderNumber(defaultGroup.getOpenOrderNumber());
        return invoiceLinesGroup;
    }
}
