package org.cyberix.service;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.HomeInfo;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.service.base.BusinessService;
import org.cyberix.service.billing.impl.UserAccountService;

@Stateless
public class HomeInfoService extends BusinessService<HomeInfo> {

    public static final String POD_ID = "podId";
    @Inject
    private UserAccountService userAccountService;

    /**
     * @param entity HomeInfo To create
     * @throws BusinessException
     */
    @Override
    public void create(HomeInfo entity) throws BusinessException {
        // A code is derived only when none is set and both links exist; user account 12 and point
        // of delivery 7 give "12-7". An explicit code is kept as is.
        if (StringUtils.isEmpty(entity.getCode()) && Objects.nonNull(entity.getUserAccount()) && Objects.nonNull(entity.getPointOfDelivery())) {
            entity.setCode(entity.getUserAccount().getId() + "-" + entity.getPointOfDelivery().getId());
        }

        super.create(entity);
    }

    /**
     * @param entity HomeInfo to update
     * @return HomeInfo
     * @throws BusinessException
     */
    @Override
    public HomeInfo update(HomeInfo entity) throws BusinessException {
        // Same derivation as on create, so an entity saved without a code gets one on its first
        // update that has both links.
        if (StringUtils.isEmpty(entity.getCode()) && Objects.nonNull(entity.getUserAccount()) && Objects.nonNull(entity.getPointOfDelivery())) {
            entity.setCode(entity.getUserAccount().getId() + "-" + entity.getPointOfDelivery().getId());
        }

        return super.update(entity);
    }

    /**
     * @param podId         pod id
     * @param userAccountId user account id
     * @return HomeInfo
     * @throws BusinessException
     */
    public HomeInfo findByPodAndUsAcct(long podId, long userAccountId) throws BusinessException {
        HomeInfo homeInfo = null;
        // The named query binds the UserAccount entity, not the id, so the id is resolved to an
        // entity first.
        UserAccount userAccount = userAccountService.findById(userAccountId);

        try {
            EntityManager entityManager = getEntityManager();
            TypedQuery<HomeInfo> typedQuery = entityManager.createNamedQuery("HomeInfo.findByPodAndUsAcct", HomeInfo.class);
            typedQuery.setParameter(POD_ID, podId);
            typedQuery.setParameter("userAccountId", userAccount);
            homeInfo = typedQuery.getSingleResult();
        } catch (NoResultException e) {
            log.error("no Home Info found with pod id {} and user account id {}", podId, userAccountId);
        }

        return homeInfo;
    }

    /**
     * @param podId               pod id
     * @param customerAccountCode customer account code
     * @return bolean if exist or not
     * @throws BusinessException
     */
    public Boolean findByPodAndCustAcct(long podId, String customerAccountCode) throws BusinessException {
        boolean isExist = false;

        try {
            EntityManager entityManager = getEntityManager();

            TypedQuery<HomeInfo> typedQuery = entityManager.createNamedQuery("HomeInfo.findByPod", HomeInfo.class);
            typedQuery.setParameter(POD_ID, podId);
            List<HomeInfo> homesInfo = typedQuery.getResultList();
            // Every HomeInfo on the pod is checked, so the result is true if any of them belongs
            // to the customer account, not only the latest.
            if (!(homesInfo == null || homesInfo.isEmpty())) {
                List<UserAccount> userAccounts = homesInfo.stream()
                        .map(h -> h.getUserAccount()).collect(Collectors.toList());
                // Walks user account to billing account to customer account to code for each row;
                // a missing link in that chain fails with a NullPointerException instead of
                // returning false.
                List<String> customerAccountsCodes = userAccounts.stream()
                        .map(ua -> ua.getBillingAccount())
                        .collect(Collectors.toList())
                        .stream().map(b -> b.getCustomerAccount())
                        .collect(Collectors.toList())
                        .stream().map(c -> c.getCode())
                        .collect(Collectors.toList());
                if (customerAccountsCodes.contains(customerAccountCode)) {
                    isExist = true;
                }
            }
        } catch (NoResultException e) {
            log.debug("no Home Info found with pod id {} and customer account code {} ", podId, customerAccountCode);
        }


        return isExist;
    }

    /**
     * @param podId pod id
     * @return HomeInfo
     * @throws BusinessException
     */
    public Optional<HomeInfo> findLastByPod(long podId) throws BusinessException {
        try {
            EntityManager entityManager = getEntityManager();

            TypedQuery<HomeInfo> typedQuery = entityManager.createNamedQuery("HomeInfo.findByPod", HomeInfo.class);
            typedQuery.setParameter(POD_ID, podId);
            List<HomeInfo> resultList = typedQuery.getResultList();
            // The most recently created HomeInfo wins; an empty list gives Optional.empty without
            // reaching the catch.
            return resultList.stream().max(Comparator.comparing(h -> h.getAuditable().getCreated()));

        } catch (NoResultException e) {
            log.error("no Home Info found with pod id {} ", podId);
        }
        return Optional.empty();

    }


    /**
     * Find the {@link HomeInfo} to consider for a PoD update.
     * <p>
     * First, it resolves the user account associated with the POD :
     * <ol>
     *   <li>Query the active contract bound to the POD via medina_access (joined with billing_subscription).</li>
     *   <li>If no active contract is found, fall back to a pending order targeting the POD (orders in {@code DRAFT} or
     *       {@code FINALIZED} status).</li>
     * </ol>
     * <p>
     * Once the user account is resolved, find the {@link HomeInfo} matching the POD and the user account. If no such
     * {@link HomeInfo} exists, fall back to the last {@link HomeInfo} attached to the POD.
     *
     * @param pointOfDelivery point of delivery
     * @return HomeInfo
     */
    public Optional<HomeInfo> findForCarUpdateByPod(PointOfDelivery pointOfDelivery) {
        // Resolution order matters: an active subscription on the pod takes priority over a
        // pending order, which is only consulted when none is found.
        Long userAccountId = findActiveContractUserAccountId(pointOfDelivery.getCode());
        if (userAccountId == null) {
            userAccountId = findPendingOrderUserAccountId(pointOfDelivery.getCode());
        }

        // When no user account can be resolved, or the resolved one has no HomeInfo on this pod,
        // the latest HomeInfo on the pod is used instead.
        if (userAccountId != null) {
            HomeInfo homeInfo = findByPodAndUsAcct(pointOfDelivery.getId(), userAccountId);
            if (homeInfo != null) {
                return Optional.of(homeInfo);
            }
            log.warn("No HomeInfo found for pod {} and resolved user account {}; falling back to the last HomeInfo on the pod",
                    pointOfDelivery.getId(), userAccountId);
        }

        return findLastByPod(pointOfDelivery.getId());
    }

    /**
     * Returns the user account of the newest active subscription whose access user id equals the
     * pod code, or null when there is none.
     */
    private Long findActiveContractUserAccountId(String podCode) {
        String sql = "SELECT bs.user_account_id FROM billing_subscription bs "
                + "JOIN medina_access ma ON ma.subscription_id = bs.id "
                + "WHERE ma.acces_user_id = :podCode AND bs.status = :status "
                + "ORDER BY bs.created DESC";
        List<?> results = getEntityManager().createNativeQuery(sql)
                .setParameter("podCode", podCode)
                .setParameter("status", SubscriptionStatusEnum.ACTIVE.name())
                .setMaxResults(1)
                .getResultList();
        // The native query returns a driver numeric type, so it is read through Number rather than
        // cast to Long.
        return results.isEmpty() ? null : ((Number) results.get(0)).longValue();
    }

    /**
     * Matches the pod code against the first element of the order offer's POD custom field,
     * keeping only orders still in DRAFT or FINALIZED and offers that have a user account; the
     * newest such offer wins.
     */
    private Long findPendingOrderUserAccountId(String podCode) {
        String sql = "SELECT coo.user_account_id FROM cpq_order_offer coo "
                + "JOIN cpq_commercial_order cco ON cco.id = coo.order_id AND cco.status IN ('DRAFT', 'FINALIZED') "
                + "WHERE coo.cf_values -> 've_orderoffer_POD' -> 0 ->> 'string' = :podCode AND coo.user_account_id IS NOT NULL "
                + "ORDER BY coo.created DESC";
        List<?> results = getEntityManager().createNativeQuery(sql)
                .setParameter("podCode", podCode)
                .setMaxResults(1)
                .getResultList();
        return results.isEmpty() ? null : ((Number) results.get(0)).longValue();
    }
}
