/*
 * Stateless EJB for PointOfDeliveryElec that adds a lookup by prm id and grid to the inherited
 * BusinessService operations, running a named JPA query through the inherited entity manager.
 */
package org.cyberix.service;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.PointOfDeliveryGridEnum;
import org.cyberix.service.base.BusinessService;

@Stateless
public class PointOfDeliveryElecService extends BusinessService<PointOfDeliveryElec> {

	/**
	 * find {@link PointOfDeliveryElec} from prm Id and grid
	 * 
	 * @param prmId prmId
	 * @param grid grid
	 * 
	 * @return {@link PointOfDeliveryElec}
	 */
	public PointOfDeliveryElec findByPrmIdAndGrid(final String prmId, final PointOfDeliveryGridEnum grid) {
		PointOfDeliveryElec res = null;
		try {
			// A blank or null prm id, or a null grid, skips the query, so the method returns null.
			if(StringUtils.isNoneBlank(prmId) && grid != null) {
				final EntityManager entityManager = this.getEntityManager();
				final TypedQuery<PointOfDeliveryElec> typedQuery = entityManager.createNamedQuery("PointOfDeliveryElec.findByPrmIdAndGrid", PointOfDeliveryElec.class);
				typedQuery.setParameter("prmId", prmId);
				typedQuery.setParameter("grid", grid);
				// When nothing matches, getSingleResult throws NoResultException, which is caught
				// and logged so null is returned; more than one match raises
				// NonUniqueResultException, which is not caught here.
				res = typedQuery.getSingleResult();
			}
		} catch (NoResultException e) {
			log.debug("no Point Of Delivery found with prm id {} and grid {}", prmId, grid);
		}
		return res;
	}

}
