package org.cyberix.service.billing;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.NoResultException;

import org.cyberix.model.billing.BillingRun;
import org.cyberix.service.base.PersistenceService;

/**
 * Stateless bean; every query here reads through the entity manager that PersistenceService
 * provides.
 */
@Stateless
public class BillingRunServiceIngenico extends PersistenceService<BillingRun> {

    /**
     * @return List<BillingRun> - billing runs whose custom field values are null
     */
    public List<BillingRun> findByCfValuesEmpty() {
        // JPQL null check, so it matches only rows whose whole cfValues column is null, not rows
        // whose JSON merely lacks a key.
        return getEntityManager()
                .createQuery("select br from BillingRun br where br.cfValues is null", BillingRun.class)
                .getResultList();
    }

    /**
     * Each backslash pair escapes a colon so the query parser does not read the cast as a named
     * parameter, and the database receives a plain ::json cast. The path -> 0 ->> 'string' takes
     * the first array element's 'string' field as text, and it yields NULL when the key or the
     * element is absent. The IS NULL branches therefore also catch invoices that never had the
     * field. Invoices whose amount is NULL fail the != 0 test and are excluded along with zero
     * amounts.
     */
    private static final String FIND_BILLING_RUN_IN_STATUS_TO_SEND_PARTIAL_OR_ERROR = "SELECT bbi.id FROM billing_billing_run " +
            "bbr JOIN billing_invoice bbi ON bbi.billing_run_id = bbr.id WHERE " +
            "bbr.status = 'VALIDATED' AND bbi.status = 'VALIDATED' AND bbr.cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'PARTIAL') AND " +
            "(bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' IS NULL OR bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'ERROR')) AND " +
            "(bbi.cf_values\\:\\:json -> 'BIZTALK_DTO_PAYLOAD' -> 0 ->> 'string' IS NULL OR bbi.cf_values\\:\\:json -> 'BIZTALK_DTO_PAYLOAD' -> 0 ->> 'string' ='') AND bbi.amount_without_tax != 0 ";

    /**
     * Same filters as the query above, except the payload must be present and not empty, so an
     * invoice with '' matches only the query above.
     */
    private static final String FIND_BILLING_RUN_IN_STATUS_TO_SEND_WITH_BIZTALKPAYLOAD_PARTIAL_OR_ERROR = "SELECT bbi.id FROM billing_billing_run " +
            "bbr JOIN billing_invoice bbi ON bbi.billing_run_id = bbr.id WHERE " +
            "bbr.status = 'VALIDATED' AND bbi.status = 'VALIDATED' AND bbr.cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'PARTIAL') AND " +
            "(bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' IS NULL OR bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'ERROR')) AND bbi.amount_without_tax != 0 " +
            "AND bbi.cf_values\\:\\:json -> 'BIZTALK_DTO_PAYLOAD' -> 0 ->> 'string' IS NOT NULL " +
            "AND bbi.cf_values\\:\\:json -> 'BIZTALK_DTO_PAYLOAD' -> 0 ->> 'string' != '' ";
    /**
     * @return List<BigInteger> - IDs of validated invoices with a non-zero amount whose biztalk sending status
     * is null, TO_SEND or ERROR, in validated billing runs whose SEND_STATUS is TO_SEND or PARTIAL,
     * and whose biztalkDto payload is empty or null
     */
    public List<BigInteger> findByUnsentInvoices() {
        // The native query yields raw id values, and the method returns them as BigInteger.
        try {
            return getEntityManager()
                    .createNativeQuery(
                            FIND_BILLING_RUN_IN_STATUS_TO_SEND_PARTIAL_OR_ERROR)
                    .getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }

    }

    /**
     * @return List<BigInteger> - IDs of validated invoices with a non-zero amount whose biztalk sending status
     * is null, TO_SEND or ERROR, in validated billing runs whose SEND_STATUS is TO_SEND or PARTIAL,
     * and whose biztalkDto payload is not null
     */
    public List<BigInteger> findByUnsentInvoicesWithBiztalkPayload() {
        try {
            return getEntityManager()
                    .createNativeQuery(
                            FIND_BILLING_RUN_IN_STATUS_TO_SEND_WITH_BIZTALKPAYLOAD_PARTIAL_OR_ERROR)
                    .getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * @return List<BigInteger> - IDs of validated billing runs whose SEND_STATUS is TO_SEND or PARTIAL,
     * one per invoice with a non-zero amount whose biztalk sending status is SENT
     */
    public List<BigInteger> findByAllInvoiceSent() {
        try {
            // There is no DISTINCT, so a run id is repeated once per matching invoice. A run with
            // any SENT invoice is returned even if its other invoices are unsent.
            return getEntityManager()
                    .createNativeQuery(
                            "SELECT bbr.id FROM billing_billing_run " +
                                    "bbr JOIN billing_invoice bbi ON bbi.billing_run_id = bbr.id WHERE " +
                                    "bbr.status = 'VALIDATED' AND bbr.cf_values\\:\\:json -> 'SEND_STATUS' -> 0 ->> 'string' IN ('TO_SEND', 'PARTIAL') AND " +
                                    "bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' = 'SENT' AND bbi.amount_without_tax != 0 ")
                    .getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * @return List<BigInteger> - IDs of invoices with sent status that do not exist in recognize revenue
     */
    public List<BigInteger> findByStatusSentAndNotExistingInRecognizeRevenue() {
        try {
            // The ascending order on invoice id gives callers a stable processing order. Invoices
            // already present in ing_recognize_revenue are skipped, so reruns do not return them
            // again.
            return getEntityManager()
                    .createNativeQuery(
                            "SELECT bbi.id FROM billing_billing_run " +
                                    "bbr JOIN billing_invoice bbi ON bbi.billing_run_id = bbr.id WHERE " +
                                    "bbr.status = 'VALIDATED' AND bbi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' = 'SENT' AND NOT EXISTS (SELECT * FROM ing_recognize_revenue irr WHERE bbi.id = irr.invoice_id) " +
                                    "ORDER BY bbi.id ASC")
                    .getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

}
