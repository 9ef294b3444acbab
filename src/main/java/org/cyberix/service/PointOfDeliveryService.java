/*
 * Finds points of delivery by pod code through named queries, optionally filtered by grid and by
 * date. The two public date lookups share one private method whose flag picks the query with or
 * without the grid filter. Native SQL also checks whether an ACTIVE subscription is linked to a
 * pod code through medina_access, and finds the newest order offer whose ve_orderoffer_POD custom
 * field holds the code. The code, grid and date lookups return null when an input is missing or
 * nothing matches, while the pod-event lookups log failures and rethrow them.
 */
package org.cyberix.service;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.model.PointOfDeliveryGridEnum;
import org.cyberix.model.cpq.commercial.OrderOffer;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.base.BusinessService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.cpq.order.OrderOfferService;
import org.cyberix.service.custom.CustomTableService;

@Stateless
public class PointOfDeliveryService extends BusinessService<PointOfDelivery> {

    /**
     * Parameter name shared by every named query here that filters on the pod code.
     */
    public static final String POD_CODE = "podCode";

    @Inject
    private SubscriptionService subscriptionService;

    @Inject
    private CustomTableService customTableService;

    @Inject
    private OrderOfferService orderOfferService;

    /**
     * @param podCode pod PrmId
     * @param grid    grid
     * @return PointOfDelivery
     */
    public PointOfDelivery findByPrmIdAndGrid(String podCode, PointOfDeliveryGridEnum grid) {
        PointOfDelivery res = null;
        try {

            // A null, empty or whitespace code, or a null grid, skips the query and leaves the
            // result null.
            if (StringUtils.isNoneBlank(podCode) && grid != null) {
                EntityManager entityManager = getEntityManager();
                TypedQuery<PointOfDelivery> typedQuery = entityManager.createNamedQuery(
                        "PointOfDelivery.findByPodCodeAndGrid", PointOfDelivery.class);
                typedQuery.setParameter(POD_CODE, podCode);
                typedQuery.setParameter("grid", grid);
                // When nothing matches, NoResultException is caught below and null is returned.
                // Several matches raise NonUniqueResultException, which is not caught here.
                res = typedQuery.getSingleResult();
            }
        } catch (NoResultException e) {
            log.debug("no Point Of Delivery found with pod number {} and grid {}", podCode, grid);
        }

        return res;

    }


    /**
     * @param podCode pod PrmId
     * @param date    date
     * @return PointOfDelivery
     */
    public PointOfDelivery findByPrmIdAndDate(String podCode, Date date) {
        // Passes a null grid with the flag off, so the grid is neither checked nor bound.
        return findByPrmIdAndGridAndDate(podCode, null, date, false);
    }

    /**
     * @param podCode pod PrmId
     * @param grid    grid
     * @param date    date
     * @return PointOfDelivery
     */
    public PointOfDelivery findByPrmIdAndGridAndDate(String podCode, PointOfDeliveryGridEnum grid, Date date) {
        // With the flag on, a null grid makes the private method return null without running the
        // query.
        return findByPrmIdAndGridAndDate(podCode, grid, date, true);
    }

    /**
     * @param podCode          pod PrmId
     * @param grid             grid
     * @param date             date
     * @param includGridFilter include grid in filter
     * @return pod
     */
    private PointOfDelivery findByPrmIdAndGridAndDate(
            String podCode, PointOfDeliveryGridEnum grid, Date date, boolean includGridFilter) {

        PointOfDelivery res = null;
        // The flag chooses the named query. The grid parameter is bound only when the grid variant
        // is chosen.
        String namedQuery = includGridFilter
                ? "PointOfDelivery.findByPodCodeAndGridAndDate"
                : "PointOfDelivery.findByPodCodeAndDate";
        try {
            if (StringUtils.isNoneBlank(podCode)) {
                EntityManager entityManager = getEntityManager();
                TypedQuery<PointOfDelivery> typedQuery = entityManager.createNamedQuery(
                        namedQuery, PointOfDelivery.class);
                typedQuery.setParameter(POD_CODE, podCode);
                if (includGridFilter) {
                    // This exits early with null, after the query has been created but before it
                    // runs.
                    if (grid == null) return null;
                    typedQuery.setParameter("grid", grid);
                }
                // The date is bound as yyyy-MM-dd text rather than as a Date, so any time of day
                // is dropped.
                typedQuery.setParameter("date", DateUtils.formatDateWithPattern(date, "yyyy-MM-dd"));
                // Limiting the query to one row keeps getSingleResult from failing when several
                // rows match. Which row is returned depends on the named query's ordering.
                typedQuery.setMaxResults(1);
                res = typedQuery.getSingleResult();
            }
            return res;
        } catch (NoResultException e) {
            log.debug("no Point Of Delivery found with pod number {} and grid {} and date {}", podCode, grid, date);
        }
        return res;
    }


    /**
     * @param pod podCode
     * @return bolean
     */
    public boolean isExistantSubscriptionActive(String pod) {
        boolean isExist = false;
        String rquery = "SELECT sub.code FROM  billing_subscription sub, medina_access mac WHERE  " +
                "mac.subscription_id = sub.id and sub.status ='ACTIVE' and acces_user_id = :pod";

        // This runs on SubscriptionService's entity manager. Any returned row means an ACTIVE
        // subscription is linked to the pod code through medina_access.
        Query query = subscriptionService.getEntityManager().createNativeQuery(rquery);
        query.setParameter("pod", pod);
        // Only whether the list is empty matters; the subscription codes themselves are not used.
        List<String> list = query.getResultList();

        if (!(list == null || list.isEmpty())) {
            isExist = true;
        }

        return isExist;
    }

    /**
     * @param extId     Pod PrmId
     * @param eventDate eventDate
     * @return OrderOffer
     */
    public OrderOffer findOrderOfferByPodEvent(String extId, Date eventDate) {
        try {

            // Matches offers whose first ve_orderoffer_POD element has the code in its string
            // field. The left join to cpq_commercial_order adds no condition, so the order's
            // status does not restrict the match. eventDate is used only in the log message.
            String rQuery =
                    "select oo.* from cpq_order_offer oo left join cpq_commercial_order ord on ord.id = oo.order_id where " +
                            "jsonb_extract_path_text(oo.cf_values, 've_orderoffer_POD', '0', 'string') = :extId order by " +
                            "oo.created desc";
            List<OrderOffer> list = getEntityManager().createNativeQuery(rQuery, OrderOffer.class)
                    .setParameter("extId", extId)
                    .getResultList();

            if (list == null || list.isEmpty()) {
                // Unlike the lookups above, finding no offer is an error; it passes through the
                // catch below and is rethrown.
                throw new BusinessException(String.format("No order offer found for pod with external id %s ", extId));
            } else if (list.size() > 1) {
                log.warn("More than one order offer found for pod with external id {}", extId);
            }

            // The newest offer is picked again in Java by its auditable created date. orElseThrow
            // cannot fire here because the list is known to be non-empty.
            return list.stream().max(Comparator.comparing(o -> o.getAuditable().getCreated())).orElseThrow();

        } catch (Exception e) {
            // Every failure, including the no-offer exception above, is logged with both inputs
            // and rethrown unchanged.
            log.error("Error while retrieving order offer with external id {} and event date {}", extId, eventDate);
            throw e;
        }
    }


    /**
     * @param podCode podCode
     * @return PointOfDelivery
     */
    public PointOfDelivery findPointOfDeliveryByPodEvent(String podCode) {
        try {

            EntityManager entityManager = getEntityManager();
            // The lookup is by pod code alone, with no grid or date filter.
            TypedQuery<PointOfDelivery> typedQuery = entityManager.createNamedQuery("PointOfDelivery.findByPodCode",
                    PointOfDelivery.class);
            typedQuery.setParameter(POD_CODE, podCode);

            return  typedQuery.getSingleResult();


        } catch (NoResultException e) {
            // Unlike findByPrmIdAndGrid, a missing pod is logged as an error and the
            // NoResultException reaches the caller.
            log.error("no Point Of Delivery found with pod number {}", podCode);
            throw e;
        } catch (Exception e) {
            // Other failures, such as several pods sharing the code, are logged and rethrown as
            // well.
            log.error("Error find Point Of Delivery by pod number {} ", podCode);
            throw e;
        }
    }

}
