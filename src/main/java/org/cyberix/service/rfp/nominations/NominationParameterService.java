/*
 * Stores nomination parameters and looks them up by model, sub-model, sub-profile and an optional
 * client. create and update share the same validation, stamp audit fields from the inherited
 * currentUser, then hand off to the base persistence calls. Both finders choose a named query by
 * whether a client is given and upper-case the keys. They catch any exception, log it, and return
 * an empty list or null.
 */
package org.cyberix.service.rfp.nominations;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.TypedQuery;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.NominationsParameter;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class NominationParameterService extends PersistenceService<NominationsParameter> {

    @Override
    public void create(NominationsParameter entity) throws BusinessException {
        validate(entity);
        // Stamping happens only after validate passes, so a rejected entity is left unchanged.
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    @Override
    public NominationsParameter update(NominationsParameter entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    public List<NominationsParameter> findByModelSubModelSubProfile(String model, String subModel, String subProfile, String client) {
        try {
            // A null or whitespace-only client such as "  " selects the query that ignores client.
            if (client == null || client.isBlank()) {
                // An "é" in subModel becomes "_" before upper-casing, so "Modélé" is bound as
                // "MOD_L_". A null model, subModel or subProfile throws here and ends up in the
                // catch below.
                return getEntityManager().createNamedQuery("NominationsParameter.findByModelSubModelSubProfile", NominationsParameter.class)
                        .setParameter("model", model.toUpperCase())
                        .setParameter("subModel", subModel.replace("é", "_").toUpperCase())
                        .setParameter("sp", subProfile.toUpperCase())
                        .getResultList();
            } else {
                return getEntityManager().createNamedQuery("NominationsParameter.findByModelSubModelSubProfileAndClient", NominationsParameter.class)
                        .setParameter("model", model.toUpperCase())
                        .setParameter("subModel", subModel.replace("é", "_").toUpperCase())
                        .setParameter("sp", subProfile.toUpperCase())
                        .setParameter("client", client.toUpperCase())
                        .getResultList();
            }
        } catch (Exception e) {
            // Failures and true misses both yield an empty list, so callers cannot tell them
            // apart.
            log.error("An error occurred while finding by model sub model sub profile : {}", e.getMessage(), e);
            return List.of();
        }
    }

    /**
     * Unlike the list finder, subModel is only upper-cased here with no "é" replacement. The
     * parameter name is bound exactly as given.
     */
    public NominationsParameter findParameter(String model, String subModel, String subProfile, String client, String parameter) {
        try {
            TypedQuery<NominationsParameter> query;
            if (client != null && !client.isBlank()) {
                query = getEntityManager().createNamedQuery("NominationsParameter.findParameterWithClient", NominationsParameter.class)
                        .setParameter("model", model.toUpperCase())
                        .setParameter("subModel", subModel.toUpperCase())
                        .setParameter("sp", subProfile.toUpperCase())
                        .setParameter("parameter", parameter)
                        .setParameter("client", client.toUpperCase());
            } else {
                query = getEntityManager().createNamedQuery("NominationsParameter.findParameter", NominationsParameter.class)
                        .setParameter("model", model.toUpperCase())
                        .setParameter("subModel", subModel.toUpperCase())
                        .setParameter("sp", subProfile.toUpperCase())
                        .setParameter("parameter", parameter);
            }
            // getResultList is used instead of getSingleResult, so no match or several matches
            // raise no JPA exception.
            List<NominationsParameter> result = query.getResultList();
            if (result.isEmpty()) {
                return null;
            }
            // With several matches, the query's row order decides which one is returned.
            return result.get(0);
        } catch (Exception e) {
            log.error("An error occurred while finding parameter : {}", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Model and sub-model need only be non-null, and the name must also be non-blank. An empty
     * value string passes. A null entity and a blank name report the same message.
     */
    private void validate(NominationsParameter entity) throws BusinessException {
        if (entity == null) {
            throw new BusinessException("Parameter is required");
        }
        if (entity.getModel() == null) {
            throw new BusinessException("Model is required");
        }
        if (entity.getSubModel() == null) {
            throw new BusinessException("SubModel is required");
        }
        if (entity.getName() == null || entity.getName().isBlank()) {
            throw new BusinessException("Parameter is required");
        }
        if (entity.getValue() == null) {
            throw new BusinessException("Value is required");
        }
    }
}
