/*
 * Bundles payment lines with the invoice entries they are matched against. It also keeps a
 * parallel list of the bare invoice operations pulled out of those entries, so callers can use
 * either view.
 */
package leclerc.siplec.ccpro.utils.cashontime;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.model.payments.AccountOperation;

public class COTMatchingObject {


	List<PaymentLine> paymentLines;
	List<AccountOperation> invoices;
	List<InvoiceEntry> invoiceEntries;

	public COTMatchingObject(List<PaymentLine> paymentLines, List<InvoiceEntry> invoiceEntries) {
		this.paymentLines = paymentLines;
		// Unwraps each entry's invoice in entry order; a null entry list gives an empty invoice
		// list, while invoiceEntries itself stays null.
		this.invoices = invoiceEntries != null
				? invoiceEntries.stream().map(InvoiceEntry::getInvoice).collect(Collectors.toList()) : new ArrayList<>();
		this.invoiceEntries = invoiceEntries;
	}

	public List<PaymentLine> getPaymentLines() {
		return paymentLines;
	}

	public void setPayments(List<PaymentLine> payments) {
		this.paymentLines = payments;
	}

	public List<AccountOperation> getInvoices() {
		return invoices;
	}

	/**
	 * Replacing invoices leaves invoiceEntries untouched, so after this call the two lists can
	 * hold different invoices.
	 */
	public void setInvoices(List<AccountOperation> invoices) {
		this.invoices = invoices;
	}

	public List<InvoiceEntry> getInvoiceEntries(){
		return invoiceEntries;
	}

}
