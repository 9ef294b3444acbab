/*
 * Persists HomeInfo entities, deriving each one's code from its customer account and point of
 * delivery before create or update, and lists the entries linked to a given point of delivery.
 */
package org.cyberix.service;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.HomeInfo;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.service.base.BusinessService;

@Stateless
public class HomeInfoService extends BusinessService<HomeInfo> {

	@Override
	public void create(HomeInfo entity) throws BusinessException {
		// The code is the two ids joined by a dash, so account 12 and delivery point 34 give
		// 12-34; if either link is null the existing code is left unchanged.
		if (Objects.nonNull(entity.getCustomerAccount()) && Objects.nonNull(entity.getPointOfDelivery())) {
			entity.setCode(entity.getCustomerAccount().getId() + "-" + entity.getPointOfDelivery().getId());
		}
		super.create(entity);
	}

	@Override
	public HomeInfo update(HomeInfo entity) throws BusinessException {
		if (Objects.nonNull(entity.getCustomerAccount()) && Objects.nonNull(entity.getPointOfDelivery())) {
			entity.setCode(entity.getCustomerAccount().getId() + "-" + entity.getPointOfDelivery().getId());
		}
		return super.update(entity);
	}

	public List<HomeInfo> findByPod(PointOfDelivery pod) {
		if (pod == null)
			return Collections.emptyList();

		return getEntityManager().createNamedQuery("HomeInfo.findByPointOfDelivery", HomeInfo.class).setParameter("pointOfDelivery", pod).getResultList();
	}

}
