/*
 * Looks up nomination parameters for a model, sub-model and sub-profile. All inputs are
 * upper-cased before binding, and one of two named queries is chosen depending on whether a client
 * is given.
 */
package org.cyberix.service.rfp.nominations;

import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.model.rfp.nominations.NominationsParameter;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class NominationParameterService extends PersistenceService<NominationsParameter> {

    public List<NominationsParameter> findByModelSubModelSubProfile(String model, String subModel, String subProfile, String client) {
        // Any failure, including a null model, sub-model or sub-profile, is logged and becomes an
        // empty list, so callers see an error the same way as no match.
        try {
            // A null or whitespace-only client selects the query that takes no client parameter.
            if (client == null || client.isBlank()) {
                // Each "é" in the sub-model is replaced by "_" before upper-casing, so "Télé" is
                // bound as "T_L_"; the client branch applies the same transform.
                return getEntityManager().createNamedQuery("NominationsParameter.findByModelSubModelSubProfile", NominationsParameter.class)
                    .setParameter("model", model.toUpperCase())
                    .setParameter("subModel", subModel.replace("é", "_").toUpperCase())
                    .setParameter("sp", subProfile.toUpperCase())
                    .getResultList();
            }
            return getEntityManager().createNamedQuery("NominationsParameter.findByModelSubModelSubProfileAndClient", NominationsParameter.class)
                .setParameter("model", model.toUpperCase())
                .setParameter("subModel", subModel.replace("é", "_").toUpperCase())
                .setParameter("sp", subProfile.toUpperCase())
                .setParameter("client", client.toUpperCase())
                .getResultList();
        } catch (Exception e) {
            log.error("An error occurred while finding by model sub model sub profile : {}", e.getMessage(), e);
            return List.of();
        }
    }

}
