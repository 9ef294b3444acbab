/*
 * Read-only lookups over billing runs and their invoices, mostly as native PostgreSQL queries that
 * filter on custom-field JSON held in the cf_values columns. Each native finder runs its query
 * through the inherited entity manager and returns the raw id column as a list, or an empty list
 * if NoResultException is raised. The invoice queries share the same base filter: run and invoice
 * VALIDATED, run SEND_STATUS TO_SEND or PARTIAL, and a nonzero amount without tax. No mutable
 * state is kept, so the methods can be called in any order.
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
     * Invoice ids whose BIZTALK_SEND_STATUS is missing, TO_SEND or ERROR and whose
     * BIZTALK_DTO_PAYLOAD is missing or empty. Each path reads the 'string' member of the field's
     * first array element. The doubled backslashes reach the query as \:\:, so the ::json cast is
     * not parsed as a named parameter.
     */
    private static final String FIND_BILLING_RUN_IN_STATUS_TO_SEND_PARTIAL_OR_ERROR = "SELECT " +
            "bbi.id " +
            "FROM billing_billing_run bbr " +
            "JOIN billing_invoice bbi ON bbi.billing_run_id = bbr.id " +
            "WHERE bbr.status = 'VALIDATED' " +
            "AND bbi.status = 'VALIDATED' " +
            "AND bbr.cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'PARTIAL') " +
            "AND (bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' IS NULL OR bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'ERROR')) " +
            "AND (bbi.cf_values\\:\\:json -> 'BIZTALK_DTO_PAYLOAD' -> 0 ->> 'string' IS NULL OR bbi.cf_values\\:\\:json -> 'BIZTALK_DTO_PAYLOAD' -> 0 ->> 'string' ='') " +
            "AND bbi.amount_without_tax != 0 ";

    /**
     * Same filter as the query above, except it keeps only invoices that already hold a
     * non-empty payload.
     */
    private static final String FIND_BILLING_RUN_IN_STATUS_TO_SEND_WITH_BIZTALKPAYLOAD_PARTIAL_OR_ERROR = "SELECT " +
            "bbi.id " +
            "FROM billing_billing_run bbr " +
            "JOIN billing_invoice bbi ON bbi.billing_run_id = bbr.id " +
            "WHERE bbr.status = 'VALIDATED' " +
            "AND bbi.status = 'VALIDATED' " +
            "AND bbr.cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'PARTIAL') " +
            "AND (bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' IS NULL OR bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'ERROR')) " +
            "AND bbi.amount_without_tax != 0 " +
            "AND bbi.cf_values\\:\\:json -> 'BIZTALK_DTO_PAYLOAD' -> 0 ->> 'string' IS NOT NULL " +
            "AND bbi.cf_values\\:\\:json -> 'BIZTALK_DTO_PAYLOAD' -> 0 ->> 'string' != '' ";

    /**
     * One row per matching invoice whose BIZTALK_SEND_STATUS is SENT; with no DISTINCT, a run with
     * three such invoices returns its id three times.
     */
    private static final String FIND_BILLING_RUN_WITH_ALL_INVOICE_SENT =
            "SELECT bbr.id " +
            "FROM billing_billing_run bbr " +
            "JOIN billing_invoice bbi ON bbi.billing_run_id = bbr.id " +
            "WHERE " +
            "bbr.status = 'VALIDATED' " +
            "AND bbr.cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'PARTIAL') " +
            "AND bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' = 'SENT' " +
            "AND bbi.amount_without_tax != 0 ";

    /**
     * Unlike the queries above, this checks neither run status, invoice status nor amount, only
     * SENT status and the absence of an ing_recognize_revenue row, in ascending id order.
     */
    private static final String FIND_INVOICES_ID_WITH_STATUS_SENT_AND_NOT_EXIST_IN_RECOGNIZE_REVENUE = "SELECT " +
            "bbi.id " +
            "FROM billing_invoice bbi " +
            "WHERE bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' = 'SENT' " +
            "AND NOT EXISTS (SELECT 1 FROM ing_recognize_revenue irr WHERE bbi.id = irr.invoice_id) " +
            "ORDER BY bbi.id ASC";

	/**
	 * The result list is unchecked; its element type depends on what the driver returns for the id
	 * column.
	 */
	public List<BigInteger> findByUnsentInvoices() {
        try {
            return getEntityManager().createNativeQuery(FIND_BILLING_RUN_IN_STATUS_TO_SEND_PARTIAL_OR_ERROR)
                    .getResultList();
        } catch (NoResultException nre) {
            return Collections.emptyList();
        }
    }

    /**
     * Complement of findByUnsentInvoices: the same base filter, but only invoices that already
     * carry a non-empty payload.
     */
    public List<BigInteger> findByUnsentInvoicesWithBiztalkPayload() {
        try {
            return getEntityManager().createNativeQuery(FIND_BILLING_RUN_IN_STATUS_TO_SEND_WITH_BIZTALKPAYLOAD_PARTIAL_OR_ERROR)
                    .getResultList();
        } catch (NoResultException nre) {
            return Collections.emptyList();
        }
    }

    /**
     * A typed JPQL query on the entity, not on the JSON, so an empty match comes back as an empty
     * list with no catch needed.
     */
    public List<BillingRun> findByCfValuesEmpty() {
        return getEntityManager().createQuery("select br from BillingRun br where br.cfValues is null", BillingRun.class)
                .getResultList();
    }

    /**
     * Returns billing run ids, not invoice ids, possibly repeated as noted on the query.
     */
    public List<BigInteger> findByAllInvoiceSent() {
        try {
            return getEntityManager()
                    .createNativeQuery(FIND_BILLING_RUN_WITH_ALL_INVOICE_SENT)
                    .getResultList();
        } catch (NoResultException nre) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns invoice ids sorted ascending, as ordered by the query.
     */
    public List<BigInteger> findByStatusSentAndNotExistingInRecognizeRevenue() {
        try {
            return getEntityManager()
                    .createNativeQuery(FIND_INVOICES_ID_WITH_STATUS_SENT_AND_NOT_EXIST_IN_RECOGNIZE_REVENUE)
                    .getResultList();
        } catch (NoResultException nre) {
            return Collections.emptyList();
        }
    }
}
