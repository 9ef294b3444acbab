/*
 * Looks up points of delivery and data tied to them. Two finders fetch one point of delivery by
 * code and grid, one of them also by date, and return null on blank input or no match. A native
 * query checks whether an active subscription is linked to a pod. A native JSON query finds the
 * newest order offer carrying a pod external id whose order is not validated.
 */
package org.cyberix.service;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.model.PointOfDeliveryGridEnum;
import org.cyberix.model.cpq.commercial.CommercialOrderEnum;
import org.cyberix.model.cpq.commercial.OrderOffer;
import org.cyberix.service.base.BusinessService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.cpq.order.OrderOfferService;
import org.cyberix.service.custom.CustomTableService;

@Stateless
public class PointOfDeliveryService extends BusinessService<PointOfDelivery> {

	@Inject
	private SubscriptionService subscriptionService;

	@Inject
	private CustomTableService customTableService;

	@Inject
	private OrderOfferService orderOfferService;
	
	public PointOfDelivery findByPrmIdAndGrid(String podCode, PointOfDeliveryGridEnum grid) {
		PointOfDelivery res = null;
		try {
			// A blank or null code, or a null grid, skips the query and returns null. A query
			// matching several rows is not caught, and its exception reaches the caller.
			if (StringUtils.isNoneBlank(podCode) && grid != null) {
				final EntityManager entityManager = getEntityManager();
				final TypedQuery<PointOfDelivery> typedQuery = entityManager.createNamedQuery(
						"PointOfDelivery.findByPodCodeAndGrid", PointOfDelivery.class);
				typedQuery.setParameter("podCode", podCode);
				typedQuery.setParameter("grid", grid);
				res = typedQuery.getSingleResult();
			}
		} catch (NoResultException e) {
			log.debug("no Point Of Delivery found with pod number {} and grid {}", podCode, grid);
		}
		return res;
	}

	public PointOfDelivery findByPrmIdAndGridAndDate(String podCode, PointOfDeliveryGridEnum grid, Date date) {
		PointOfDelivery res = null;
		try {
			// Same guard as above; the date is bound as given, even when null.
			if (StringUtils.isNoneBlank(podCode) && grid != null) {
				final EntityManager entityManager = getEntityManager();
				final TypedQuery<PointOfDelivery> typedQuery = entityManager.createNamedQuery(
						"PointOfDelivery.findByPodCodeAndGridAndDate", PointOfDelivery.class);
				typedQuery.setParameter("podCode", podCode);
				typedQuery.setParameter("grid", grid);
				typedQuery.setParameter("date", date);
				res = typedQuery.getSingleResult();
			}
		} catch (NoResultException e) {
			log.debug("no Point Of Delivery found with pod number {} and grid {} and date {}", podCode, grid, date);
		}
		return res;
	}

	public boolean isExistantSubscriptionActive(String pod) {

		boolean isExist = false;

		// Matches access rows whose user id equals the pod string and whose subscription is
		// ACTIVE. Any returned code makes the result true.
		String rquery = "SELECT sub.code FROM  billing_subscription sub, medina_access mac WHERE "
				+ " mac.subscription_id = sub.id and sub.status ='ACTIVE' and acces_user_id = :pod";
		Query query = subscriptionService.getEntityManager().createNativeQuery(rquery);
		query.setParameter("pod", pod);

		List<String> list = query.getResultList();

		if (list != null && !list.isEmpty()) {
			isExist = true;
		}

		return isExist;

	}
	
	/**
	 * The event date is used only in the error log. With several offers, the most recently created
	 * one is returned after a warning.
	 */
	public OrderOffer findOrderOfferByPodEvent(String extId, Date eventDate) {
		try {
			List<OrderOffer> list = getOrderOffers(extId);
			if (list == null || list.isEmpty()) {
				throw new BusinessException(String.format("No order offer found for pod with external id %s ", extId));
			}
			if (list.size() > 1) {
				log.warn(String.format("More than one order offer found for pod with external id %s ", extId));
			}
			return list.get(0);
		} catch (Exception e) {
			log.error("Error while retrieving order offer with external id {} and event date {}", extId, eventDate);
			throw e;
		}
	}

	private List<OrderOffer> getOrderOffers(String extId) {
		// Compares the value stored in the offer's custom field JSON at path ve_orderoffer_POD, 0,
		// string with the bound external id, and excludes orders with status VALIDATED, which is
		// formatted into the SQL. Offers without an order also drop out, because a null status
		// never satisfies the inequality.
		String rQuery = String.format("select oo.* \n"
				+ "from cpq_order_offer oo\n"
				+ " left join cpq_commercial_order ord on ord.id = oo.order_id\n"
				+ "where jsonb_extract_path_text(oo.cf_values, 've_orderoffer_POD', '0', 'string') = :extId\n  "
				+ "and ord.status != '%s' \n"
				+ "order by oo.created desc", CommercialOrderEnum.VALIDATED.toString());
		Query query = orderOfferService.getEntityManager().createNativeQuery(rQuery, OrderOffer.class);
		query.setParameter("extId", extId);
		List<OrderOffer> list = query.getResultList();
		return list;
	}

}
