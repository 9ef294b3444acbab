/*
 * Stateless EJB service for HomeInfo that stamps a derived code on the entity before handing
 * create and update to BusinessService.
 */
package org.cyberix.service;

import java.util.Objects;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.HomeInfo;
import org.cyberix.service.base.BusinessService;

@Stateless
public class HomeInfoService extends BusinessService<HomeInfo> {

	@Override
	public void create(HomeInfo entity) throws BusinessException {
		// The code is set only when both links exist, e.g. customer 7 and point of delivery 12
		// give "7-12"; otherwise the current code is kept.
		if(Objects.nonNull(entity.getCustomer()) && Objects.nonNull(entity.getPointOfDelivery())) {
			entity.setCode(entity.getCustomer().getId()+"-"+entity.getPointOfDelivery().getId());
		}
		super.create(entity);
	}
	
	@Override
	public HomeInfo update(HomeInfo entity) throws BusinessException {
		if(Objects.nonNull(entity.getCustomer()) && Objects.nonNull(entity.getPointOfDelivery())) {
			entity.setCode(entity.getCustomer().getId()+"-"+entity.getPointOfDelivery().getId());
		}
		return super.update(entity);
	}

}
