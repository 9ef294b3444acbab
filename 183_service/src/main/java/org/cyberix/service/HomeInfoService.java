/*
 * Persists home info records that link a user account to a point of delivery, and answers lookups
 * on that link. On create and update it derives the record's code from the two linked ids, then
 * hands the entity to the base service. One lookup returns the record for a pod and user account.
 * The other checks whether any record on a pod belongs to a customer account code.
 */
package org.cyberix.service;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.BusinessEntity;
import org.cyberix.model.HomeInfo;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.service.base.BusinessService;
import org.cyberix.service.billing.impl.UserAccountService;

@Stateless
public class HomeInfoService extends BusinessService<HomeInfo> {

	@Inject
	private UserAccountService userAccountService;

	@Override
	public void create(HomeInfo entity) throws BusinessException {
		// The code is set only when both links are present; otherwise any code already on the
		// entity stays. With user account id 12 and pod id 7 the code becomes "12-7".
		if (Objects.nonNull(entity.getUserAccount()) && Objects.nonNull(entity.getPointOfDelivery())) {
			entity.setCode(entity.getUserAccount().getId() + "-" + entity.getPointOfDelivery().getId());
		}
		super.create(entity);
	}

	@Override
	public HomeInfo update(final HomeInfo entity) throws BusinessException {
		// Same rule as in create, so changing either link on update also rewrites the code.
		if (Objects.nonNull(entity.getUserAccount()) && Objects.nonNull(entity.getPointOfDelivery())) {
			entity.setCode(entity.getUserAccount().getId() + "-" + entity.getPointOfDelivery().getId());
		}
		return super.update(entity);
	}

	public HomeInfo findByPodAndUsAcct(long podId, long userAccountId) throws BusinessException {
		HomeInfo homeInfo = null;
		UserAccount userAccount = userAccountService.findById(userAccountId);
		try {
			final EntityManager entityManager = getEntityManager();
			final TypedQuery<HomeInfo> typedQuery = entityManager.createNamedQuery("HomeInfo.findByPodAndUsAcct",HomeInfo.class);
			typedQuery.setParameter("podId", podId);
			// The parameter is bound to the loaded user account entity, not to the raw id.
			typedQuery.setParameter("userAccountId", userAccount);
			homeInfo = typedQuery.getSingleResult();
		} catch (NoResultException e) {
			log.debug("no Home Info found with pod id {} and user account id {}", podId, userAccountId);
		}
		return homeInfo;
	}
	
	public Boolean findByPodAndCustAcct(long podId, String customerAccountCode) throws BusinessException {
		boolean isExist = false;
		try {
			final EntityManager entityManager = getEntityManager();
			final TypedQuery<HomeInfo> typedQuery = entityManager.createNamedQuery("HomeInfo.findByPod",HomeInfo.class);
			typedQuery.setParameter("podId", podId);
			List<HomeInfo> homesInfo =  typedQuery.getResultList();
			if(homesInfo != null && !homesInfo.isEmpty()) {
				List<UserAccount> userAccounts = homesInfo.stream().map(HomeInfo::getUserAccount).collect(Collectors.toList());
				// Follows each home info to its user account, billing account and customer
				// account, and collects the customer account codes. The result is true when any of
				// them equals the given code.
				List<String> customerAccountsCodes = userAccounts.stream().map(UserAccount::getBillingAccount).collect(Collectors.toList()).stream().map(BillingAccount::getCustomerAccount).collect(Collectors.toList()).stream().map(BusinessEntity::getCode).collect(Collectors.toList());
				if(customerAccountsCodes.contains(customerAccountCode)) {
					isExist = true;
				}
			}
		} catch (NoResultException e) {
			log.debug("no Home Info found with pod id {} and customer account code {} ", podId, customerAccountCode);
		}
		return isExist;
	}
}
