// Stand-in for the billing platform's EreportingPeriodService (e-reporting periods and their status history): only the members this project uses.
package org.cyberix.service.ereporting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.persistence.TypedQuery;

import org.cyberix.model.admin.Seller;
import org.cyberix.model.ereporting.EreportingPeriod;
import org.cyberix.model.ereporting.EreportingPeriodHistory;
import org.cyberix.model.ereporting.EreportingPeriodStatusEnum;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class EreportingPeriodService extends PersistenceService<EreportingPeriod> {

    /** Periods matching the given filters (each optional), the latest first. */
    public List<EreportingPeriod> listByFilters(Seller seller, String fluxCode, EreportingPeriodStatusEnum status, Date from, Date to,
            Integer offset, Integer limit) {
        TypedQuery<EreportingPeriod> query = filterQuery("select p", seller, fluxCode, status, from, to, " order by p.periodStart desc, p.id desc",
            EreportingPeriod.class);
        if (offset != null) {
            query.setFirstResult(offset);
        }
        if (limit != null) {
            query.setMaxResults(limit);
        }
        return query.getResultList();
    }

    public long countByFilters(Seller seller, String fluxCode, EreportingPeriodStatusEnum status, Date from, Date to) {
        return filterQuery("select count(p)", seller, fluxCode, status, from, to, "", Long.class).getSingleResult();
    }

    /** The period with its rate totals and history loaded, or null. */
    public EreportingPeriod findByIdWithDetails(Long id) {
        EreportingPeriod period = findById(id);
        if (period != null) {
            if (period.getRateTotals() != null) {
                period.getRateTotals().size();
            }
            if (period.getPeriodHistories() != null) {
                period.getPeriodHistories().size();
            }
        }
        return period;
    }

    /** The status history of the period, oldest first. */
    public List<EreportingPeriodHistory> findHistoryOrdered(Long id) {
        EreportingPeriod period = findById(id);
        if (period == null || period.getPeriodHistories() == null) {
            return new ArrayList<>();
        }
        return period.getPeriodHistories().stream()
            .sorted(Comparator.comparing(EreportingPeriodHistory::getEventDate, Comparator.nullsFirst(Comparator.naturalOrder())))
            .collect(Collectors.toList());
    }

    private <T> TypedQuery<T> filterQuery(String select, Seller seller, String fluxCode, EreportingPeriodStatusEnum status, Date from, Date to,
            String orderBy, Class<T> resultClass) {
        StringBuilder jpql = new StringBuilder(select).append(" from EreportingPeriod p where 1=1");
        if (seller != null) {
            jpql.append(" and p.seller = :seller");
        }
        if (fluxCode != null && !fluxCode.trim().isEmpty()) {
            jpql.append(" and p.fluxCode = :fluxCode");
        }
        if (status != null) {
            jpql.append(" and p.status = :status");
        }
        if (from != null) {
            jpql.append(" and p.periodEnd >= :from");
        }
        if (to != null) {
            jpql.append(" and p.periodStart <= :to");
        }
        TypedQuery<T> query = getEntityManager().createQuery(jpql.append(orderBy).toString(), resultClass);
        if (seller != null) {
            query.setParameter("seller", seller);
        }
        if (fluxCode != null && !fluxCode.trim().isEmpty()) {
            query.setParameter("fluxCode", fluxCode.trim());
        }
        if (status != null) {
            query.setParameter("status", status);
        }
        if (from != null) {
            query.setParameter("from", from);
        }
        if (to != null) {
            query.setParameter("to", to);
        }
        return query;
    }
}
