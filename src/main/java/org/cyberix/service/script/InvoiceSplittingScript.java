/*
 * Regroups the invoice lines of one incoming group into groups keyed by invoice key and returns
 * them as a list under RESULT_VALUE. A numeric flag custom field on the billing account decides
 * the mode. When the flag is set and non-zero, sortingInvoiceLines buckets the lines by their own
 * key; otherwise every line lands in one group keyed SOFTWARE. All new groups are built by
 * defaultGroupToNewInvoiceLineGroupMapping, so they share the incoming group's billing, seller and
 * payment settings.
 */
package org.cyberix.service.script;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.dto.Constantes;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.InvoiceLinesGroup;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;

/**
 * Script re-arranging InvoiceLine into InvoiceLineGroups to split invoices
 * according to value of "CF_INVOICE_LINE_SPLIT_MAP_KEY" CF of InvoiceLine.
 */
public class InvoiceSplittingScript extends Script {

    private final CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface(CustomFieldInstanceService.class.getSimpleName());

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        long startTime = System.currentTimeMillis();
        log.info("Starting splitting..................");
        log.trace("EXECUTE context {}", context);
        context.forEach((key, value) -> {
            if (!key.equals("invoiceLines")) {
                log.info("{}={}", key, value);
            }
        });

        InvoiceLinesGroup defaultGroup = (InvoiceLinesGroup) context.get("invoiceLinesGroup");
        Map<String, InvoiceLinesGroup> allInvoiceLinesGroups = new HashMap<>();

        // get BillingAccount related to invoiceLines
        BillingAccount billingAccount = (BillingAccount) context.get("CONTEXT_ENTITY");
        // get splitActive flag from BillingAccount
        Double invoiceSplitFlag = (Double) customFieldInstanceService.getCFValue(billingAccount, Constantes.CF_BA.CF_BA_INVOICE_SPLIT.toString());
        // A null flag or 0.0 leaves splitting off; any other value, such as 1.0, turns it on.
        boolean splitIsActive = invoiceSplitFlag != null && invoiceSplitFlag != 0.d;

        if (splitIsActive) {
            // split into several invoiceLineGroups
            sortingInvoiceLines(allInvoiceLinesGroups, defaultGroup);
        } else {
            // put all invoice lines into one invoiceLineGroup
            String invoiceKey = "SOFTWARE";
            InvoiceLinesGroup invoiceLinesGroup = defaultGroupToNewInvoiceLineGroupMapping(defaultGroup, invoiceKey);
            allInvoiceLinesGroups.put(invoiceKey, invoiceLinesGroup);
            // Lines are added by reference, so the same InvoiceLine objects belong to both the
            // incoming group and the new one.
            invoiceLinesGroup.getInvoiceLines().addAll(defaultGroup.getInvoiceLines());
        }

        // The list follows HashMap iteration order, not the order in which keys first appeared
        // among the lines.
        context.put("RESULT_VALUE", new ArrayList<>(allInvoiceLinesGroups.values()));

        long executionTime = System.currentTimeMillis() - startTime;
        // The line count is read from the incoming group, which this script only reads and never
        // modifies.
        log.info("InvoiceSplittingScript executed in {} ms ({} lines, {} groups)", executionTime, defaultGroup.getInvoiceLines().size(), allInvoiceLinesGroups.size());
        log.info("Ending splitting..................");
    }

    private void sortingInvoiceLines(Map<String, InvoiceLinesGroup> allInvoiceLinesGroups, InvoiceLinesGroup defaultGroup) {
        // Worked case: lines keyed A, B, A give two groups, A with two lines and B with one, and
        // each group keeps its lines in their original relative order.
        for (InvoiceLine invoiceLine : defaultGroup.getInvoiceLines()) {
            // get key from InvoiceLine
            String invoiceKey = (String) customFieldInstanceService.getCFValue(invoiceLine, "CF_INVOICE_LINE_SPLIT_MAP_KEY");
            // by this key get InvoiceLineGroup or create new one
            InvoiceLinesGroup invoiceLinesGroup = allInvoiceLinesGroups.computeIfAbsent(invoiceKey, group -> defaultGroupToNewInvoiceLineGroupMapping(defaultGroup, group));
            // push InvoiceLine to InvoiceLineGroup
            invoiceLinesGroup.getInvoiceLines().add(invoiceLine);
        }
    }

    /**
     * Copies only the header fields below; no lines are copied, because callers append them
     * afterwards.
     */
    private InvoiceLinesGroup defaultGroupToNewInvoiceLineGroupMapping (InvoiceLinesGroup defaultGroup, String invoiceKey) {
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
