/*
 * Builds and runs a JPQL query for the ids of invoices still missing an XML file, or having one
 * but no PDF, skipping the excluded invoice type codes. Clauses for final or draft invoices and
 * for one billing run are added only when asked for.
 */
package org.cyberix.billing.impl;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.TypedQuery;

import org.cyberix.admin.job.InvoicesToProcessEnum;
import org.cyberix.model.billing.Invoice;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class CustomInvoiceService extends PersistenceService<Invoice> {

	private final String XML = "XML";

	private final String EMPTY_STRING = "";
	private final String XML_AND_INVOICES_BASE_QUERY = "SELECT inv.id FROM Invoice inv JOIN inv.invoiceType invType WHERE invType.code NOT IN :excludedInvoiceTypes";

	private final String XML_COND = " AND inv.xmlFilename IS NULL";
	private final String PDF_COND = " AND inv.xmlFilename IS NOT NULL AND inv.pdfFilename IS NULL";

	private final String ONLY_FINAL_INVOICES_QUERY_COND = " AND inv.invoiceNumber IS NOT NULL";

	private final String ONLY_DRAFT_INVOICES_QUERY_CONDS = " AND inv.invoiceNumber IS NULL AND inv.temporaryInvoiceNumber IS NOT NULL";

	private final String BY_BR_CONDITION = " AND inv.billingRun.id=:billingRunId";

	public List<Long> getInvoiceIds(String xmlOrPdf, InvoicesToProcessEnum invoicesToProcessEnum, List<String> excludedInvoiceTypes, Long billingRunId) {
		boolean finalInvoices = invoicesToProcessEnum.compareTo(InvoicesToProcessEnum.FinalOnly) == 0;
		boolean draftInvoices = invoicesToProcessEnum.compareTo(InvoicesToProcessEnum.DraftOnly) == 0;

		StringBuilder queryBuilder = new StringBuilder(XML_AND_INVOICES_BASE_QUERY);
		// Any value other than "XML" in any case, null included, selects the PDF clause.
		queryBuilder.append(XML.equalsIgnoreCase(xmlOrPdf) ? XML_COND : PDF_COND);
		// Any enum value other than FinalOnly or DraftOnly adds no invoice number filter.
		queryBuilder.append(finalInvoices ? ONLY_FINAL_INVOICES_QUERY_COND : draftInvoices ? ONLY_DRAFT_INVOICES_QUERY_CONDS : EMPTY_STRING);
		queryBuilder.append(billingRunId != null ? BY_BR_CONDITION : EMPTY_STRING);
		String finalQuery = queryBuilder.toString();

		TypedQuery<Long> query = this.getEntityManager().createQuery(finalQuery, Long.class);
		// Bound on every call because the base query always names this parameter; billingRunId is
		// bound only when its clause was added.
		query.setParameter("excludedInvoiceTypes", excludedInvoiceTypes);
		if (billingRunId != null) {
			query.setParameter("billingRunId", billingRunId);
		}
		return query.getResultList();
	}

}
