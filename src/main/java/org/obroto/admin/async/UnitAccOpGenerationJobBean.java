package org.obroto.admin.async;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.model.billing.AccountingCode;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.payments.impl.RecordedInvoiceService;
import org.cyberix.service.script.Script;
import org.cyberix.service.script.ScriptInterface;

/**
 * Generates the account operation of one invoice. When the job names a script, it runs after the
 * generation with the invoice, its recorded invoice and the accounting code in its context.
 */
@Stateless
public class UnitAccOpGenerationJobBean {

	/**
	 * These are the keys the script reads from its context; renaming them breaks scripts that use
	 * them.
	 */
	public static final String CONTEXT_RECORDED_INVOICE = "recordedInvoice";
	public static final String CONTEXT_ACCOUNTING_CODE = "accountingCode";

	@Inject
	private InvoiceService invoiceService;

	@Inject
	private RecordedInvoiceService recordedInvoiceService;

	/**
	 * REQUIRES_NEW commits or rolls back each invoice on its own: a script failure also undoes the
	 * generation of its invoice.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void execute(Long invoiceId, ScriptInterface script, AccountingCode accountingCode, CyberixUser lastCurrentUser) throws Exception {
		Invoice invoice = invoiceService.findById(invoiceId);
		// Generated before the script runs, so the script receives the new recorded invoice while
		// it is still uncommitted.
		RecordedInvoice recordedInvoice = recordedInvoiceService.generateRecordedInvoice(invoice);
		if (script != null) {
			Map<String, Object> context = new HashMap<>();
			context.put(Script.CONTEXT_ENTITY, invoice);
			// lastCurrentUser is the user the async caller restored for the whole work set.
			context.put(Script.CONTEXT_CURRENT_USER, lastCurrentUser);
			context.put(CONTEXT_RECORDED_INVOICE, recordedInvoice);
			context.put(CONTEXT_ACCOUNTING_CODE, accountingCode);
			// An exception here reaches the caller, which records it as an error for this invoice
			// and carries on.
			script.execute(context);
		}
	}
}
