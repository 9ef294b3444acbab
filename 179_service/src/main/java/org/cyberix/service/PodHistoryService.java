/*
 * Upserts one pod_history row per (point of delivery, billing account) pair through a single
 * native INSERT ... ON CONFLICT statement, rather than by persisting the entity. Related entities
 * that are missing are written as null ids. A missing status defaults to ENABLED, and a missing
 * status date defaults to the current time.
 */
package org.cyberix.service;

import jakarta.ejb.Stateless;
import jakarta.persistence.TemporalType;
import jakarta.transaction.Transactional;

import java.util.Date;
import java.util.Optional;

import org.hibernate.query.NativeQuery;
import org.cyberix.model.BaseEntity;
import org.cyberix.model.PodHistory;
import org.cyberix.model.PodHistoryStatusEnum;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class PodHistoryService extends PersistenceService<PodHistory> {


    /**
     * Creates or updates the POD history
     *
     * @param podHistory the pod history
     * @param userName   the user name
     * @return the number of affected entities
     */
    @Transactional
    public int executeInsertQueryFor(PodHistory podHistory, String userName) {
        // New rows start at version 1 with creator and updater both set to :user. On a conflict
        // over (point_of_delivery_id, billing_account_id), only valid_from, status, status_date,
        // updated and updater change and the version is incremented, so subscription_id keeps its
        // stored value.
        final String queryStr = "INSERT INTO pod_history (version, created, updated, creator, updater, " +
                "point_of_delivery_id, subscription_id, billing_account_id, valid_from, status, status_date) VALUES " +
                "(1, NOW(), NOW(), :user, :user, :pod_id, :subscription_id, :billing_account_id, " +
                ":valid_from, :status, :status_date)" +
                " ON CONFLICT (point_of_delivery_id, billing_account_id) DO UPDATE SET " +
                "valid_from = :valid_from, status = :status, status_date = :status_date, version = pod_history.version + 1, updated = NOW(), updater = :user";
        // The query is unwrapped to Hibernate's NativeQuery. Parameters that appear in both the
        // insert and update parts, such as :user and :valid_from, are bound only once below.
        NativeQuery<?> query = getEntityManager().createNativeQuery(queryStr).unwrap(NativeQuery.class);
        // A null podHistory is tolerated: every mapping below falls to its default, so the three
        // ids and valid_from are null, the status is ENABLED and the status date is now.
        Optional<PodHistory> optionalPodHistory = Optional.ofNullable(podHistory);
        query.setParameter("pod_id", optionalPodHistory.map(PodHistory::getPointOfDelivery).map(BaseEntity::getId).orElse(null));
        query.setParameter("subscription_id", optionalPodHistory.map(PodHistory::getSubscription).map(BaseEntity::getId).orElse(null));
        query.setParameter("billing_account_id", optionalPodHistory.map(PodHistory::getBillingAccount).map(BaseEntity::getId).orElse(null));
        query.setParameter("valid_from", optionalPodHistory.map(PodHistory::getValidFrom).orElse(null), TemporalType.DATE);
        // The enum is stored by its name, e.g. a null status writes the text ENABLED.
        query.setParameter("status", optionalPodHistory.map(PodHistory::getStatus).map(Enum::name).orElse(PodHistoryStatusEnum.ENABLED.name()));
        query.setParameter("status_date", optionalPodHistory.map(PodHistory::getStatusDate).orElse(new Date()), TemporalType.TIMESTAMP);
        query.setParameter("user", userName);

        // The result is the driver's row count for the upsert statement.
        return query.executeUpdate();
    }

}
