/*
 * Persistence service for SimulatedEdr that sets the created and updated dates. It also builds
 * JPQL queries that return the ids of OPEN simulated EDRs waiting to be rated. Both queries join
 * each EDR to its subscription through subscriptionId. They add the date and rating-group filters
 * only when those arguments are non-null, and return at most nbToRetrieve ids. The offer variant
 * also requires the subscription's offer code to match codeOffer.
 */
package org.cyberix.billing.impl;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.TypedQuery;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.SimulatedEdr;
import org.cyberix.model.rating.EDRStatusEnum;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class SimulatedEdrService extends PersistenceService<SimulatedEdr> {

    @Override
    public void create(SimulatedEdr entity) throws BusinessException {
        entity.setCreated(new Date());
        super.create(entity);
    }

    @Override
    public SimulatedEdr update(SimulatedEdr entity) throws BusinessException {
        entity.setUpdated(new Date());
        return super.update(entity);
    }

    /**
     * Returns ids only, so callers load each EDR separately. A null rateUntilDate or ratingGroup
     * removes that filter.
     */
    public List<Long> getEDRsToRate(Date rateUntilDate, String ratingGroup, int nbToRetrieve) {

        StringBuilder jpql = new StringBuilder();
        jpql.append("SELECT e.id ");
        jpql.append("FROM SimulatedEdr e, Subscription sub ");
        jpql.append("WHERE sub.id = e.subscriptionId ");
        jpql.append("AND e.status = :status ");
        // Each optional condition must stay paired with its setParameter call below. A named
        // parameter with no value, or a value with no matching parameter, makes JPA fail.
        if (rateUntilDate != null) {
            // The comparison is strict, so an EDR whose eventDate equals rateUntilDate is left
            // out.
            jpql.append("AND e.eventDate < :rateUntilDate ");
        }
        if (ratingGroup != null) {
            jpql.append("AND sub.ratingGroup = :ratingGroup ");
        }
        // Sorting by user account, then subscription, then id keeps each account's EDRs together
        // and gives setMaxResults a stable order to cut from.
        jpql.append("ORDER BY sub.userAccount.id, e.subscriptionId, e.id");

        // The status is always OPEN here, so EDRs in any other status are never returned.
        TypedQuery<Long> query = getEntityManager().createQuery(jpql.toString(), Long.class).setParameter("status", EDRStatusEnum.OPEN).setMaxResults(nbToRetrieve);
        if (rateUntilDate != null) {
            query.setParameter("rateUntilDate", rateUntilDate);
        }
        if (ratingGroup != null) {
            query.setParameter("ratingGroup", ratingGroup);
        }

        return query.getResultList();
    }

    public List<Long> getEDRsToRateByOffer(Date rateUntilDate, String ratingGroup, int nbToRetrieve, String codeOffer) {

        StringBuilder jpql = new StringBuilder();
        jpql.append("SELECT e.id ");
        jpql.append("FROM SimulatedEdr e, Subscription sub ");
        // This is an inner join, so EDRs whose subscription has no offer are excluded.
        jpql.append("JOIN sub.offer o ");
        jpql.append("WHERE sub.id = e.subscriptionId ");
        jpql.append("AND e.status = :status ");
        jpql.append("AND o.code = :codeOffer ");
        if (rateUntilDate != null) {
            jpql.append("AND e.eventDate < :rateUntilDate ");
        }
        if (ratingGroup != null) {
            jpql.append("AND sub.ratingGroup = :ratingGroup ");
        }
        jpql.append("ORDER BY sub.userAccount.id, e.subscriptionId, e.id");

        // codeOffer is always bound, because the offer condition is not optional.
        TypedQuery<Long> query = getEntityManager().createQuery(jpql.toString(), Long.class).setParameter("status", EDRStatusEnum.OPEN).setParameter("codeOffer", codeOffer).setMaxResults(nbToRetrieve);
        if (rateUntilDate != null) {
            query.setParameter("rateUntilDate", rateUntilDate);
        }
        if (ratingGroup != null) {
            query.setParameter("ratingGroup", ratingGroup);
        }

        return query.getResultList();
    }
}
