/*
 * Reports whether any access row exists whose PoD code equals the given value, and is restricted
 * to the "roleTunnelSouscription" role. It runs a native SQL query through the entity manager of
 * the injected AccessService. The PoD is read from a code nested inside JSON custom-field values.
 */
package org.cyberix.api;

import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.mediation.Access;
import org.cyberix.service.medina.impl.AccessService;

/**
 * Medina API for access related operations
 *
 */
@Stateless
@DeclareRoles("roleTunnelSouscription")
public class IbisAccessApi extends BaseApi{

    @Inject
    private AccessService accessService;
    
    /**
     * Search for access.
     * 
     * @param pod Access PoD .
     * @return true if there's a pod and matching value when check it.
     */
    @RolesAllowed("roleTunnelSouscription")
    public boolean checkAccess(String pod) {
        if(StringUtils.isBlank(pod)) {
            return false;
        }
        // The first element of the cf_access_pod_id array is taken, its entity field is parsed as
        // JSON, and that object's code is compared. The colons of the casts are escaped so the JPA
        // provider does not take them for parameter markers; only :pod is bound.
        String queryString = "select start_date, end_date from medina_access where (cf_values\\:\\:json->'cf_access_pod_id'->0->>'entity')\\:\\:json->>'code' = :pod";
        Query query = accessService.getEntityManager().createNativeQuery(queryString).setParameter("pod", pod);
        
        try {
            List res = query.getResultList();
            // Any matching row counts, because the selected start and end dates are not compared
            // with anything.
            return res != null && !res.isEmpty();
        } catch (NoResultException e) {
            log.debug("No {} of POD {} found", Access.class.getSimpleName(), pod);
            return false;
        }
    }
}
