/*
 * Runs read queries over billing runs and invoices for the invoice-sending and revenue-recognition
 * flows. Most are native PostgreSQL queries that read status fields from the cf_values JSON
 * column, taking the string field of the first array element under a key, and return lists of ids.
 * One JPQL query returns BillingRun entities instead. The class is a stateless EJB that uses the
 * EntityManager from PersistenceService and keeps no state of its own.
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
	 * Invoice ids in validated runs whose run send status is TO_SEND or PARTIAL, whose own send
	 * status is missing, TO_SEND or ERROR, whose payload is missing or empty, and whose amount
	 * without tax is non-zero. The doubled backslashes leave \:\: in the SQL so the colons of the
	 * ::json cast are not taken as query parameter markers.
	 */
	private static final String FIND_BILLING_RUN_IN_STATUS_TO_SEND_PARTIAL_OR_ERROR = "SELECT bbi.id FROM billing_billing_run bbr " + 
			"JOIN billing_invoice bbi ON bbi.billing_run_id = bbr.id " + 
			"WHERE bbr.status = 'VALIDATED' AND bbi.status = 'VALIDATED' " + 
			"AND bbr.cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'PARTIAL') " + 
			"AND (bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' IS NULL " +
			"OR bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'ERROR')) " + 
			"AND (bbi.cf_values\\:\\:json -> 'BIZTALK_DTO_PAYLOAD' -> 0 ->> 'string' IS NULL OR bbi.cf_values\\:\\:json -> 'BIZTALK_DTO_PAYLOAD' -> 0 ->> 'string' ='') " + 
			"AND bbi.amount_without_tax != 0 ";
	
	/**
	 * Same filters as above except the payload must be present and non-empty, so the two queries
	 * split pending invoices by whether a payload was already built.
	 */
	private static final String FIND_BILLING_RUN_IN_STATUS_TO_SEND_WITH_BIZTALKPAYLOAD_PARTIAL_OR_ERROR = "SELECT bbi.id FROM billing_billing_run bbr " + 
			"JOIN billing_invoice bbi ON bbi.billing_run_id = bbr.id " + 
			"WHERE bbr.status = 'VALIDATED' AND bbi.status = 'VALIDATED' " + 
			"AND bbr.cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'PARTIAL') " + 
			"AND (bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' IS NULL " +
			"OR bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'ERROR')) " + 
			"AND bbi.amount_without_tax != 0 AND bbi.cf_values\\:\\:json -> 'BIZTALK_DTO_PAYLOAD' -> 0 ->> 'string' IS NOT NULL " +
			"AND bbi.cf_values\\:\\:json -> 'BIZTALK_DTO_PAYLOAD' -> 0 ->> 'string' != '' ";
	
	/**
	 * Selects run ids, not invoice ids, for validated runs still TO_SEND or PARTIAL that have an
	 * invoice marked SENT with a non-zero amount; without DISTINCT a run id repeats once per
	 * matching invoice.
	 */
	private static final String FIND_BILLING_RUN_WITH_ALL_INVOICE_SENT = "SELECT bbr.id FROM billing_billing_run bbr " + 
			"JOIN billing_invoice bbi ON bbi.billing_run_id = bbr.id " + 
			"WHERE bbr.status = 'VALIDATED' " + 
			"AND bbr.cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'PARTIAL') " + 
			"AND bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' = 'SENT' " +
			"AND bbi.amount_without_tax != 0 ";
	
	/**
	 * Ids of SENT invoices with no row yet in ing_recognize_revenue, in ascending id order.
	 */
	private static final String FIND_INVOICES_ID_WITH_STATUS_SENT_AND_NOT_EXIST_IN_RECOGNIZE_REVENUE = "SELECT bbi.id FROM billing_invoice bbi " + 
			"WHERE bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' = 'SENT' " + 
			"AND NOT EXISTS (SELECT 1 FROM ing_recognize_revenue irr WHERE bbi.id = irr.invoice_id) " +
			"ORDER BY bbi.id ASC";
	
	/**
	 * Selects the same SENT, not-yet-recognised invoice ids, also in ascending order.
	 */
	private static final String FIND_BILLTOS_WITH_INVOICE_STATUS_SENT_AND_NOT_RECOGNIZED = "SELECT bbi.id FROM billing_invoice bbi " + 
			"WHERE bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' = 'SENT' " + 
			"AND NOT EXISTS (SELECT 1 FROM ing_recognize_revenue irr WHERE bbi.id = irr.invoice_id) " +
			"ORDER BY bbi.id ASC";
	
	@SuppressWarnings("unchecked")
	public List<BigInteger> findByUnsentInvoices() {
		try {
			return getEntityManager().createNativeQuery(FIND_BILLING_RUN_IN_STATUS_TO_SEND_PARTIAL_OR_ERROR).getResultList();
		} catch (NoResultException e) {
			return Collections.emptyList();
		}
	}
	
    @SuppressWarnings("unchecked")
    public List<BigInteger> findByUnsentInvoicesWithBiztalkPayload() {
        try {
            return getEntityManager().createNativeQuery(FIND_BILLING_RUN_IN_STATUS_TO_SEND_WITH_BIZTALKPAYLOAD_PARTIAL_OR_ERROR).getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }
	
	/**
	 * Loads every billing run whose custom-field values are null, as full entities.
	 */
	public List<BillingRun> findByCfValuesEmpty() {
		return getEntityManager().createQuery("select br from BillingRun br where br.cfValues is null", BillingRun.class)
				.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	public List<BigInteger> findByAllInvoiceSent() {
	    try {
			return getEntityManager().createNativeQuery(FIND_BILLING_RUN_WITH_ALL_INVOICE_SENT).getResultList();
		} catch (NoResultException e) {
			return Collections.emptyList();
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<BigInteger> findByStatusSentAndNotExistingInRecognizeRevenue() {
		try {
			return getEntityManager().createNativeQuery(FIND_INVOICES_ID_WITH_STATUS_SENT_AND_NOT_EXIST_IN_RECOGNIZE_REVENUE).getResultList();
		} catch (NoResultException e) {
			return Collections.emptyList();
		}
	}

}
