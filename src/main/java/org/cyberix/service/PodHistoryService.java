/*
 * Writes one pod history row per call through a native insert. The insert fills the audit columns
 * directly, with version 1, the current time, and the given user as both creator and updater.
 */
package org.cyberix.service;

import java.util.Date;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.persistence.TemporalType;
import javax.transaction.Transactional;

import org.hibernate.query.NativeQuery;
import org.hibernate.type.StandardBasicTypes;
import org.cyberix.model.BaseEntity;
import org.cyberix.model.PodHistory;
import org.cyberix.model.PodHistoryStatusEnum;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class PodHistoryService extends PersistenceService<PodHistory> {

    /**
     * Execute insert query for pod history.
     * @param podHistory - PodHistory object to be inserted.
     * @param userName - User name.
     * @return - Returns 1 if success, 0 otherwise.
     */
    @Transactional
    public int executeInsertQueryFor(PodHistory podHistory, String userName) {
        String queryStr = "INSERT INTO pod_history (version, created, updated, creator, updater, " +
                "point_of_delivery_id, subscription_id, billing_account_id, valid_from, valid_to, status, " +
                "status_date) VALUES (1, now(), now(), :user, :user, :pod_id, :subscription_id, " +
                ":billing_account_id, :valid_from, :valid_to, :status , :status_date) on conflict do nothing";

        // Unwrapped to Hibernate's query type so the id parameters can carry an explicit LONG type
        // and bind correctly when null.
        NativeQuery<?> ql = getEntityManager().createNativeQuery(queryStr).unwrap(NativeQuery.class);
        // A null podHistory is accepted: every id and validity date then binds as null, the status
        // falls back to the ENABLED label and the status date to now.
        Optional<PodHistory> optionalPodHistory = Optional.ofNullable(podHistory);

        ql.setParameter("pod_id", optionalPodHistory.map(PodHistory::getPointOfDelivery).map(BaseEntity::getId).orElse(null), StandardBasicTypes.LONG);
        ql.setParameter("subscription_id", optionalPodHistory.map(PodHistory::getSubscription).map(BaseEntity::getId).orElse(null), StandardBasicTypes.LONG);
        ql.setParameter("billing_account_id", optionalPodHistory.map(PodHistory::getBillingAccount).map(BaseEntity::getId).orElse(null), StandardBasicTypes.LONG);
        // Validity dates are bound as DATE, which drops the time of day, while the status date
        // keeps it as a TIMESTAMP.
        ql.setParameter("valid_from", optionalPodHistory.map(PodHistory::getValidFrom).orElse(null), TemporalType.DATE);
        ql.setParameter("valid_to", optionalPodHistory.map(PodHistory::getValidTo).orElse(null), TemporalType.DATE);
        ql.setParameter("status",optionalPodHistory.map(PodHistory::getStatus).map(PodHistoryStatusEnum::getLabel).orElse(PodHistoryStatusEnum.ENABLED.getLabel()));
        ql.setParameter("status_date", optionalPodHistory.map(PodHistory::getStatusDate).orElse(new Date()), TemporalType.TIMESTAMP);
        ql.setParameter("user", userName);

        // Because of on conflict do nothing, a row that clashes with a unique constraint is
        // skipped and 0 is returned instead of an error.
        return ql.executeUpdate();
    }
}
