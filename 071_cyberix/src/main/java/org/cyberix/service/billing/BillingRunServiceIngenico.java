/*
 * Reads billing runs and invoices for invoice sending and revenue recognition. Three native
 * PostgreSQL queries return bare id lists, and one JPQL query returns whole BillingRun entities.
 * Each JSON condition casts cf_values to json, then takes the named key, that key's first array
 * element and the element's 'string' field as text. The finders share only the inherited entity
 * manager, so they can be called in any order.
 */
package org.cyberix.service.billing;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.NoResultException;

import org.cyberix.model.billing.BillingRun;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class BillingRunServiceIngenico extends PersistenceService<BillingRun> {

	/**
	 * Yields invoice ids, not run ids. An invoice qualifies when it is VALIDATED and has a nonzero
	 * amount without tax, its run is VALIDATED with SEND_STATUS TO_SEND or PARTIAL, and its own
	 * BIZTALK_SEND_STATUS is absent, TO_SEND or ERROR.
	 */
	private static final String FIND_BILLING_RUN_IN_STATUS_TO_SEND_PARTIAL_OR_ERROR = "" +
			"SELECT bbi.id" +
			" FROM billing_billing_run bbr JOIN billing_invoice bbi ON bbi.billing_run_id = bbr.id" +
			" WHERE bbr.status = 'VALIDATED' AND bbi.status = 'VALIDATED'" +
			" AND bbr.cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'PARTIAL')" +
			" AND (bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' IS NULL OR bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'ERROR'))" +
			" AND bbi.amount_without_tax != 0 ";

	/**
	 * Yields one run id per matching invoice, so a run with three SENT nonzero invoices appears
	 * three times. Invoices of that run in other states do not exclude it.
	 */
	private static final String FIND_BILLING_RUN_WITH_ALL_INVOICE_SENT = "" +
			"SELECT bbr.id" +
			" FROM billing_billing_run bbr JOIN billing_invoice bbi ON bbi.billing_run_id = bbr.id" +
			" WHERE bbr.status = 'VALIDATED'" +
			" AND bbr.cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'PARTIAL')" +
			" AND bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' = 'SENT'" +
			" AND bbi.amount_without_tax != 0 ";

	/**
	 * Selects sent invoices of VALIDATED runs that have no ing_recognize_revenue row, ascending by
	 * id. Unlike the other two queries, it checks neither the run's send status nor the invoice
	 * amount.
	 */
	private static final String FIND_INVOICES_ID_WITH_STATUS_SENT_AND_NOT_EXIST_IN_RECOGNIZE_REVENUE = "" +
			"SELECT bbi.id" +
			" FROM billing_billing_run bbr JOIN billing_invoice bbi ON bbi.billing_run_id = bbr.id" +
			" WHERE bbr.status = 'VALIDATED'" +
			" AND bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' = 'SENT'" +
			" AND NOT EXISTS (" +
			"SELECT * FROM ing_recognize_revenue irr" +
			" WHERE bbi.id = irr.invoice_id" +
			")" +
			" ORDER BY bbi.id ASC";

	@SuppressWarnings("unchecked")
	public List<BigInteger> findByUnsentInvoices() {
		try {
			return getEntityManager()
					.createNativeQuery(FIND_BILLING_RUN_IN_STATUS_TO_SEND_PARTIAL_OR_ERROR).getResultList();
		} catch (NoResultException e) {
			return Collections.emptyList();
		}
	}

	/**
	 * Uses JPQL over the entity and returns full BillingRun objects whose cfValues is null, rather
	 * than ids.
	 */
	public List<BillingRun> findByCfValuesEmpty() {
		return getEntityManager()
				.createQuery("select br from BillingRun br where br.cfValues is null", BillingRun.class)
				.getResultList();
	}

	@SuppressWarnings("unchecked")
	public List<BigInteger> findByAllInvoiceSent() {
		try {
			return getEntityManager()
					.createNativeQuery(FIND_BILLING_RUN_WITH_ALL_INVOICE_SENT).getResultList();
		} catch (NoResultException e) {
			return Collections.emptyList();
		}
	}

	public List<BigInteger> findByStatusSentAndNotExistingInRecognizeRevenue() {
		try {
			return getEntityManager()
					.createNativeQuery(FIND_INVOICES_ID_WITH_STATUS_SENT_AND_NOT_EXIST_IN_RECOGNIZE_REVENUE).getResultList();
		} catch (NoResultException e) {
			return Collections.emptyList();
		}
	}
}
