/*
 * Manages rows of the ct_fuu_calcul_model_configuration custom table without an entity mapping.
 * Writes go through CustomTableService as column-name maps, while reads use native SQL and build
 * FuuCalculModelConfig objects by hand from the row arrays. findBySubprofile returns exact
 * sub-profile matches, and filter gives a sorted, paged list of partial matches. Failures in
 * create and delete are rethrown as a BusinessException whose text carries only the cause's
 * message.
 */
package org.cyberix.service.rfp.nominations;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.FuuCalculModelConfig;
import org.cyberix.service.custom.CustomTableService;

@Stateless
public class FuuCalculModelConfigService {

    /**
     * Used by create and delete; the native queries spell out the same table name, so a rename
     * must change them too.
     */
    private static final String TABLE_NAME = "ct_fuu_calcul_model_configuration";

    /**
     * Used only for the native SELECT queries.
     */
    @PersistenceContext
    private EntityManager em;

    @Inject
    private CustomTableService ctService;

    public void create(FuuCalculModelConfig config) {
        try {
            Map<String, Object> params = new HashMap<>();
            // Map keys are the table's column names, the same ones read back by the native
            // queries.
            params.put("subprofile", config.getSubprofile());
            params.put("model", config.getModel());
            params.put("submodel", config.getSubmodel());
            params.put("client", config.getClient());
            params.put("fuu_week_day", config.getFuuWeekDayValue());
            params.put("fuu_week_end", config.getFuuWeekendValue());
            ctService.create(TABLE_NAME, params);

        } catch (Exception e) {
            throw new BusinessException("Erreur lors de la création de la configuration de modèle : " + e.getMessage());
        }
    }

    public void delete(FuuCalculModelConfig config) {
        try {
            // This exception is raised inside the try, so the handler below catches it and
            // rethrows it with the deletion prefix added to its message.
            if (config.getId() == null) {
                throw new BusinessException("La configuration de modèle n'a pas d'ID");
            }
            ctService.remove(TABLE_NAME, config.getId());
        } catch (Exception e) {
            throw new BusinessException("Erreur lors de la suppression de la configuration de modèle : " + e.getMessage());
        }
    }

    public List<FuuCalculModelConfig> findBySubprofile(String subProfile) {
        List<FuuCalculModelConfig> fuuTempModelConfigs = new ArrayList<>();
        // The sub-profile is compared exactly. Each built object gets the argument as its
        // sub-profile, since that column is not selected.
        List<Object[]> result = em.createNativeQuery("select id, model, submodel, client, fuu_week_day, fuu_week_end from ct_fuu_calcul_model_configuration where subprofile = :subprofile")
                .setParameter("subprofile", subProfile)
                .getResultList();

        result.forEach(row -> {
            // These casts need the driver to return the id as BigInteger and the two numeric
            // columns as BigDecimal; null numeric values stay null instead of becoming 0.
            Long id = ((BigInteger) row[0]).longValue();
            String model = (String) row[1];
            String submodel = (String) row[2];
            String client = (String) row[3];
            Double fuuWeekDayValue = row[4] == null ? null : ((BigDecimal) row[4]).doubleValue();
            Double fuuWeekendValue = row[5] == null ? null : ((BigDecimal) row[5]).doubleValue();
            fuuTempModelConfigs.add(new FuuCalculModelConfig(id, subProfile, model, submodel, client, fuuWeekDayValue, fuuWeekendValue));
        });

        return fuuTempModelConfigs;
    }

    public List<FuuCalculModelConfig> filter(String subProfile, String sortCol, String sortOrder, int offset, int limit) {
        List<FuuCalculModelConfig> fuuTempModelConfigs = new ArrayList<>();
        // sortCol and sortOrder are concatenated into the SQL, so only a plain identifier and asc/desc are accepted
        if (sortCol == null || !sortCol.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new BusinessException("Invalid sort column: " + sortCol);
        }
        // Any order other than a case-insensitive "desc", including null, falls back to ascending.
        String order = "desc".equalsIgnoreCase(sortOrder) ? "desc" : "asc";
        List<Object[]> result;
        if (subProfile != null) {
            // ilike with % on both sides matches the sub-profile anywhere while ignoring case, so
            // "ab" finds "XABY". With offset 20 and limit 10, the query returns rows 21 to 30 of
            // the sorted result.
            result = em.createNativeQuery("select id, subprofile, model, submodel, client, fuu_week_day, fuu_week_end from ct_fuu_calcul_model_configuration where subprofile ilike :subprofile order by " + sortCol + " " + order + " offset :offset limit :limit")
            .setParameter("subprofile", "%" + subProfile + "%")
            .setParameter("offset", offset)
            .setParameter("limit", limit)
            .getResultList();
        } else {
            result = em.createNativeQuery("select id, subprofile, model, submodel, client, fuu_week_day, fuu_week_end from ct_fuu_calcul_model_configuration order by " + sortCol + " " + order + " offset :offset limit :limit")
            .setParameter("offset", offset)
            .setParameter("limit", limit)
            .getResultList();
        }
        // An empty result raises an exception rather than returning an empty list, so asking for a
        // page past the last row fails.
        if (result.isEmpty()) {
            throw new BusinessException("Aucune configuration de modèle trouvée dans CT_FUU_CALCUL_MODEL_CONFIGURATION pour le sous-profil " + subProfile);
        }
        result.forEach(row -> {
            Long id = ((BigInteger) row[0]).longValue();
            // Unlike findBySubprofile, the sub-profile is read from the row, because partial
            // matching can return several different values.
            String confSp = (String) row[1];
            String model = (String) row[2];
            String submodel = (String) row[3];
            String client = (String) row[4];
            Double fuuWeekDayValue = row[5] == null ? null : ((BigDecimal) row[5]).doubleValue();
            Double fuuWeekendValue = row[6] == null ? null : ((BigDecimal) row[6]).doubleValue();
            fuuTempModelConfigs.add(new FuuCalculModelConfig(id, confSp, model, submodel, client, fuuWeekDayValue, fuuWeekendValue));
        });

        return fuuTempModelConfigs;
    }
}
