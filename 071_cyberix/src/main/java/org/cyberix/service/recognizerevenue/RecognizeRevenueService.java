/*
 * Reads and writes revenue-recognition rows, keyed by a billing account's CF_BA_BILL_TO custom
 * field together with a period, and supplies the data sets for two batch jobs. Lookups use named
 * queries and return null when nothing matches. createOrUpdate looks for an existing row by
 * bill-to and period before choosing between create and update. One job variant selects rows for a
 * date's period and a seller with a native query, and the other iterates over invoice ids supplied
 * by BillingRunServiceIngenico.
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
public class RecognizeRevenueService extends PersistenceService<RecognizeRevenue> {

	@Inject
	BillingRunServiceIngenico billingRunServiceIngenico;


	public RecognizeRevenue findRecognizeRevenueById(Long lastRecognizeRevenueId) {
		try {
			return (RecognizeRevenue) getEntityManager().createNamedQuery("RecognizeRevenue.getRecognizeRevenueById")
					.setParameter("recognizeRevenueId", lastRecognizeRevenueId)
					.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

	/**
	 * The account's bill-to value is resolved first, so the result can come from any billing
	 * account that shares that value. The named query is capped at one row, and an empty list
	 * gives null.
	 */
	public RecognizeRevenue getLastRecognizeRevenueByBillingAccount(BillingAccount billingAccount) {
		try {
			//get BillingAccount billTo
			String cfValueBillTo = (String) customFieldInstanceService.getCFValue(billingAccount,"CF_BA_BILL_TO");
			List<RecognizeRevenue> recognizeRevenueList = getEntityManager().createNamedQuery("RecognizeRevenue.getLastRecognizeRevenueByBillTo")
					.setParameter("billTo", cfValueBillTo)
					.setMaxResults(1)
					.getResultList();

			if(recognizeRevenueList.isEmpty()) {
				return null;
			}

			return recognizeRevenueList.get(0);
		} catch (NoResultException ex) {
			return null;
		}
	}

	public List<RecognizeRevenue> initJobAndGetDataToProcess(Date date, Long sellerId) {
		try {
			// Both bounds come from the period that contains the given date, as DateUtils computes
			// it. The same SQL is built twice, once to log it and once to run it.
			Date periodStartDate = DateUtils.toDate(DateUtils.getStartDateOfPeriod(DateUtils.toLocalDateTime(date)));
			Date periodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriod(DateUtils.toLocalDateTime(date)));
			log.info("Requete : {}" , getRequestRevenueListSQL(periodStartDate, periodEndDate, sellerId));
			return getEntityManager().createNativeQuery(getRequestRevenueListSQL(periodStartDate, periodEndDate, sellerId), RecognizeRevenue.class)
					.getResultList();
		} catch (NoResultException ex) {
			return Collections.emptyList();
		}
	}

	public Optional<Iterator<Long>> initJobAndGetDataToProcess() {
		// The native query returns ids as BigInteger, and they are narrowed to Long. The Optional
		// is always present, even when the id list is empty.
		List<BigInteger> invoiceIdBigIntegerList = billingRunServiceIngenico.findByStatusSentAndNotExistingInRecognizeRevenue();
		List<Long> invoiceIdList = invoiceIdBigIntegerList
				.stream()
				.map(BigInteger::longValue)
				.collect(Collectors.toList());
		return Optional.of(new SynchronizedIterator(invoiceIdList));
	}

	private String getRequestRevenueListSQL(Date periodStartDate, Date periodEndDate, Long sellerId) {
		// The start bound is exclusive and the end bound inclusive, so a row whose period falls
		// exactly on the start date is left out. Dates are inserted as their string form and cast
		// with ::date, and the backslash-escaped colons keep the JPA provider from reading the
		// PostgreSQL casts as named parameters.
		return "SELECT irr.* FROM "+
				"ing_recognize_revenue irr JOIN billing_billing_account bba on irr.billing_account_id = bba.id "+
				"JOIN ar_customer_account aca on bba.customer_account_id = aca.id "+
				"JOIN crm_customer cc on aca.customer_id = cc.id "+
				"WHERE irr.period\\:\\:date > '" +periodStartDate +"'\\:\\:date AND irr.period\\:\\:date <= '"+ periodEndDate+"'\\:\\:date "+
				"AND cc.seller_id = "+sellerId;
	}

	private RecognizeRevenue findByBillingAccountAndPeriod(BillingAccount billingAccount, Date period) {

		String billTo = (String) customFieldInstanceService.getCFValue(billingAccount,"CF_BA_BILL_TO");
		return findByBillToAndPeriod(billTo, period);
	}

	/**
	 * Only NoResultException is caught. If several rows share the bill-to and period,
	 * getSingleResult throws NonUniqueResultException to the caller.
	 */
	private RecognizeRevenue findByBillToAndPeriod(String billTo, Date period) {
		try {
			return (RecognizeRevenue) getEntityManager().createNamedQuery("RecognizeRevenue.getRecognizeRevenueByBillToAndPeriod")
					.setParameter("billTo", billTo)
					.setParameter("period", period)
					.getSingleResult();
		} catch (NoResultException ex) {
			return null;
		}
	}


	/**
	 * Upserts by bill-to and period. When a match exists, its id and version are copied onto the
	 * incoming entity, so update overwrites that row and the version check matches it. Otherwise a
	 * new row is created. The row is then read back with the same lookup, so the return value is
	 * what the query sees after the write.
	 */
	public RecognizeRevenue createOrUpdate(RecognizeRevenue recognizeRevenue) {
		RecognizeRevenue existingReco = findByBillingAccountAndPeriod(recognizeRevenue.getBillingAccount(), recognizeRevenue.getPeriod());
		if(existingReco == null) {
			create(recognizeRevenue);
		} else {
			recognizeRevenue.setId(existingReco.getId());
			recognizeRevenue.setVersion(existingReco.getVersion());
			update(recognizeRevenue);
		}

		return findByBillingAccountAndPeriod(recognizeRevenue.getBillingAccount(), recognizeRevenue.getPeriod());
	}

	public void updateRevenueRecognition(ServiceInstance serviceInstance, ProductToInstantiateDto productInstanceDto, Long oldQuantity) {
	}
}
