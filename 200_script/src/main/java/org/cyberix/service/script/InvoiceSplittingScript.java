/*
 * Splits the invoice lines of one incoming group into groups keyed by a split key, and returns
 * them as the script result. execute reads the default group and the billing account from the
 * context. It then checks the account's split custom field and either buckets each line by its own
 * key via sortingInvoiceLines or puts every line into one group keyed "SOFTWARE". Every new group
 * comes from defaultGroupToNewInvoiceLineGroupMapping, so all returned groups share the default
 * group's header data.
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

public class InvoiceSplittingScript extends Script {

	private final CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface(CustomFieldInstanceService.class.getSimpleName());

	@Override
	public void execute(Map<String, Object> context) throws BusinessException {
		log.info("Starting splitting..................");
		log.trace("EXECUTE context {}", context);
		context.forEach((key, value) -> log.info("{}={}", key, value));
		InvoiceLinesGroup defaultGroup = (InvoiceLinesGroup) context.get("invoiceLinesGroup");
		Map<String, InvoiceLinesGroup> allInvoiceLinesGroups = new HashMap<>();
		BillingAccount billingAccount = (BillingAccount) context.get("CONTEXT_ENTITY");
		// The flag is read as a Double. Any non-null, non-zero value such as 1.0 turns splitting
		// on, while null or 0.0 keeps a single group.
		Double invoiceSplitFlag = (Double) customFieldInstanceService.getCFValue(billingAccount, Constantes.CF_BA.CF_BA_INVOICE_SPLIT.toString());
		boolean splitIsActive = invoiceSplitFlag != null && invoiceSplitFlag != 0D;
		if (splitIsActive) {
			sortingInvoiceLines(allInvoiceLinesGroups, defaultGroup);
		} else {
			String invoiceKey = "SOFTWARE";
			InvoiceLinesGroup invoiceLinesGroup = defaultGroupToNewInvoiceLineGroupMapping(defaultGroup, invoiceKey);
			allInvoiceLinesGroups.put(invoiceKey, invoiceLinesGroup);
			// Lines are appended after the group is built because the mapping helper copies only
			// header fields, never lines.
			invoiceLinesGroup.getInvoiceLines().addAll(defaultGroup.getInvoiceLines());
		}

		// The list follows HashMap iteration order, so the order of the groups is not tied to the
		// order in which keys first appeared.
		context.put(Script.RESULT_VALUE, new ArrayList<>(allInvoiceLinesGroups.values()));
	}

	// Groups the invoice lines by the split key stored in each line's custom field
	private void sortingInvoiceLines(Map<String, InvoiceLinesGroup> allInvoiceLinesGroups, InvoiceLinesGroup defaultGroup) {
		for (InvoiceLine invoiceLine : defaultGroup.getInvoiceLines()) {
			String invoiceKey = (String) customFieldInstanceService.getCFValue(invoiceLine, "CF_INVOICE_LINE_SPLIT_MAP_KEY");
			// A line whose key is null is still grouped, since HashMap accepts a null key, and all
			// such lines share one group.
			InvoiceLinesGroup invoiceLinesGroup = allInvoiceLinesGroups.get(invoiceKey);
			if (invoiceLinesGroup == null) {
				invoiceLinesGroup = defaultGroupToNewInvoiceLineGroupMapping(defaultGroup, invoiceKey);
				allInvoiceLinesGroups.put(invoiceKey, invoiceLinesGroup);
			}
			invoiceLinesGroup.getInvoiceLines().add(invoiceLine);
		}
	}

	/**
	 * Builds an empty group that carries the given key and the default group's account, cycle,
	 * seller, invoice type, payment method and open order number; callers add the lines.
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
