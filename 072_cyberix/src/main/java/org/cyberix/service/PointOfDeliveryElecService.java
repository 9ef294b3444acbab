/*
 * Looks up one PointOfDeliveryElec by prmId and grid with a named query. It returns null instead
 * of querying when the inputs are unusable, and returns null when nothing matches.
 */
package org.cyberix.service;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.service.base.BusinessService;

@Stateless
public class PointOfDeliveryElecService extends BusinessService<PointOfDeliveryElec> {

    public PointOfDeliveryElec findByPrmIdAndGrid(String prmId, String grid) {
        PointOfDeliveryElec res = null;
        try {
            // isNoneBlank rejects a null, empty or whitespace-only prmId, but grid is only
            // null-checked, so an empty grid still runs the query.
            if (StringUtils.isNoneBlank(prmId) && grid != null) {
                EntityManager entityManager = getEntityManager();
                TypedQuery<PointOfDeliveryElec> typedQuery = entityManager.createNamedQuery("PointOfDeliveryElec.findByPrmIdAndGrid",
                        PointOfDeliveryElec.class);
                typedQuery.setParameter("prmId", prmId);
                typedQuery.setParameter("grid", grid);
                res = typedQuery.getSingleResult();
            }
        } catch (NoResultException nre) {
            // Only the no-match case is caught and logged at debug level, leaving res null. A
            // NonUniqueResultException from getSingleResult is not caught and reaches the caller.
            log.debug("no Point Of Delivery found with prm id {} and grid {}", prmId, grid);
        }
        return res;
    }

}
