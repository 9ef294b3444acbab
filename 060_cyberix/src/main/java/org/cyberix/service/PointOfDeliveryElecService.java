/*
 * Looks up electricity points of delivery through named queries, by prm id together with grid or
 * by prm id alone, returning null instead of throwing when nothing is found.
 */
package org.cyberix.service;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.service.base.BusinessService;

@Stateless
public class PointOfDeliveryElecService extends BusinessService<PointOfDeliveryElec> {

	/**
	 * Find the {@link PointOfDeliveryElec} by prmId and grid
	 * 
	 * @param prmId identifier
	 * @param grid grid
	 * @return {@link PointOfDeliveryElec} design an pod, or null if no pod found
	 *         with this prmId and grid
	 */
	public PointOfDeliveryElec findByPrmIdAndGrid(String prmId, String grid) {
		PointOfDeliveryElec res = null;
		try {
			// isNoneBlank on a single argument rejects a null, empty or whitespace prmId; grid is
			// only checked for null, so an empty grid still runs the query.
			if (StringUtils.isNoneBlank(prmId) && grid != null) {
				EntityManager entityManager = getEntityManager();
				TypedQuery<PointOfDeliveryElec> typedQuery = entityManager.createNamedQuery("PointOfDeliveryElec.findByPrmIdAndGrid", PointOfDeliveryElec.class);
				typedQuery.setParameter("prmId", prmId);
				typedQuery.setParameter("grid", grid);
				// Only NoResultException is caught here, so more than one match propagates
				// NonUniqueResultException to the caller.
				res = typedQuery.getSingleResult();
			}
		} catch (NoResultException e) {
			log.debug("no Point Of Delivery found with prm id {} and grid {}", prmId, grid);
		}
		return res;
	}

	/**
	 * Treats the code as a prm id and returns null both when no row and when several rows match,
	 * logging each case at debug level.
	 */
	@Override
	public PointOfDeliveryElec findByCode(String prmId) {
		PointOfDeliveryElec res = null;
		try {
			if (StringUtils.isNoneBlank(prmId)) {
				EntityManager entityManager = getEntityManager();
				TypedQuery<PointOfDeliveryElec> typedQuery = entityManager.createNamedQuery("PointOfDeliveryElec.findByCode", PointOfDeliveryElec.class);
				typedQuery.setParameter("prmId", prmId);
				res = typedQuery.getSingleResult();
			}
		} catch (NoResultException e) {
			log.debug("no Point Of Delivery found with prm id {} ", prmId);
		} catch (NonUniqueResultException e1) {
			log.debug("Many Point Of Delivery found with prm id  {}", prmId);
		}
		return res;
	}

}
