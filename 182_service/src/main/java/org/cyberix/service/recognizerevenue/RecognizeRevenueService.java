/*
 * Stores and finds revenue-recognition records. It can fetch one record by id, the latest record
 * for a billing account, the records of one seller for a period through native SQL, or the invoice
 * ids still to process for a job. createOrUpdate first looks up the stored record by the account's
 * bill-to custom field and period. If one exists, the incoming entity takes over its id and
 * version before the update. It then reads the record back through the same lookup.
 */
package org.cyberix.service.recognizerevenue;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.NoResultException;

import org.cyberix.admin.async.SynchronizedIterator;
import org.cyberix.api.dto.cpq.ProductToInstantiateDto;
import org.cyberix.model.RecognizeRevenue;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.billing.BillingRunServiceIngenico;
import org.cyberix.service.utils.DateUtils;

@Stateless
public class RecognizeRevenueService extends PersistenceService<RecognizeRevenue>{

    @Inject
    BillingRunServiceIngenico billingRunServiceIngenico;

    public RecognizeRevenue findRecognizeRevenueById(Long lastRecognizeRevenueId) {
        try {
            return (RecognizeRevenue) getEntityManager().createNamedQuery("RecognizeRevenue.getRecognizeRevenueById")
                    .setParameter("recognizeRevenueId", lastRecognizeRevenueId)
                    .getSingleResult();
        } catch (NoResultException nre) {
            // A missing id gives null instead of an exception.
            return null;
        }
    }

    /**
     * Caps the query at one row and returns it, so which record counts as last depends on the
     * named query's ordering. An empty result list gives null.
     */
    public RecognizeRevenue getLastRecognizeRevenueByBillingAccount(BillingAccount billingAccount) {
        try {
            List<RecognizeRevenue> recognizeRevenueList = getEntityManager().createNamedQuery("RecognizeRevenue.getLastRecognizeRevenueByBillingAccount")
                    .setParameter("billingAccount", billingAccount)
                    .setMaxResults(1)
                    .getResultList();
            if (recognizeRevenueList.isEmpty()) {
                return null;
            }
            return recognizeRevenueList.get(0);
        } catch (NoResultException nre) {
            return null;
        }
    }

    /**
     * Derives the period start and end from the given date through DateUtils and passes them to
     * the SQL builder. The rows are mapped straight to RecognizeRevenue entities, and no match
     * yields an empty list.
     */
    public List<RecognizeRevenue> initJobAndGetDataToProcess(Date date, Long sellerId) {
        try {
            Date periodStartDate = DateUtils.toDate(DateUtils.getStartDateOfPeriod(DateUtils.toLocalDateTime(date)));
            Date periodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriod(DateUtils.toLocalDateTime(date)));
            String request = getRequestRevenueListSQL(periodStartDate, periodEndDate, sellerId);
            log.debug("Requete : {}", request);
            return getEntityManager().createNativeQuery(request, RecognizeRevenue.class).getResultList();
        } catch (NoResultException nre) {
            return Collections.emptyList();
        }
    }

    public Optional<Iterator<Long>> initJobAndGetDataToProcess() {
        // The ids come back as BigInteger, as numeric columns often do from native queries, so
        // they are narrowed to Long before wrapping.
        List<BigInteger> invoiceIdBigIntegerList = billingRunServiceIngenico.findByStatusSentAndNotExistingInRecognizeRevenue();
        List<Long> invoiceIdList = invoiceIdBigIntegerList.stream().map(BigInteger::longValue).collect(Collectors.toList());
        // The Optional built here is never empty, even when no invoice ids are found.
        return Optional.of(new SynchronizedIterator(invoiceIdList));
    }

    /**
     * The dates are inserted as their string form and cast to date. The colons are escaped so the
     * JPA provider does not read "::" as a named parameter. The range excludes the start date and
     * includes the end date.
     */
    private String getRequestRevenueListSQL(Date periodStartDate, Date periodEndDate, Long sellerId) {
        return "SELECT irr.* FROM ing_recognize_revenue irr " +
                "JOIN billing_billing_account bba on irr.billing_account_id = bba.id " +
                "JOIN ar_customer_account aca on bba.customer_account_id = aca.id " +
                "JOIN crm_customer cc on aca.customer_id = cc.id " +
                "WHERE irr.period\\:\\:date > '" + periodStartDate + "'\\:\\:date " +
                "AND irr.period\\:\\:date <= '" + periodEndDate + "'\\:\\:date " +
                "AND cc.seller_id = " + sellerId;
    }

    private RecognizeRevenue findByBillingAccountAndPeriod(BillingAccount billingAccount, Date period) {
        // Matching uses the CF_BA_BILL_TO value, not the account id. Billing accounts that share a
        // bill-to therefore resolve to the same record.
        String billTo = (String) customFieldInstanceService.getCFValue(billingAccount, "CF_BA_BILL_TO");
        return findByBillToAndPeriod(billTo, period);
    }

    private RecognizeRevenue findByBillToAndPeriod(String billTo, Date period) {
        try {
            // If more than one row matches, getSingleResult throws NonUniqueResultException rather
            // than returning null.
            return (RecognizeRevenue) getEntityManager().createNamedQuery("RecognizeRevenue.getRecognizeRevenueByBillToAndPeriod")
                    .setParameter("billTo", billTo)
                    .setParameter("period", period)
                    .getSingleResult();
        } catch (NoResultException nre) {
            return null;
        }
    }

    public RecognizeRevenue createOrUpdate(RecognizeRevenue recognizeRevenue) {
        RecognizeRevenue existingReco = findByBillingAccountAndPeriod(recognizeRevenue.getBillingAccount(), recognizeRevenue.getPeriod());
        if (existingReco == null) {
            create(recognizeRevenue);
        } else {
            // Copying the id and version makes the update target the stored row and pass its
            // optimistic version check.
            recognizeRevenue.setId(existingReco.getId());
            recognizeRevenue.setVersion(existingReco.getVersion());
            update(recognizeRevenue);
        }
        // The record is re-read so the caller gets the stored state after either branch.
        return findByBillingAccountAndPeriod(recognizeRevenue.getBillingAccount(), recognizeRevenue.getPeriod());
    }

    public void updateRevenueRecognition(ServiceInstance serviceInstance, ProductToInstantiateDto productInstanceDto, Long oldQuantity) {
    }
}
