package org.cyberix.service.rfp.nominations;

import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.FuuCalculModelConfig;
import org.cyberix.service.base.PersistenceService;

/**
 * Service for managing FUU calculation model configurations.
 * 
 */
@Stateless
public class FuuCalculModelConfigService extends PersistenceService<FuuCalculModelConfig> {

	/**
	 * Finds fuu model configurations for the given subprofile.
	 * 
	 * @param subProfile the subprofile
	 * @return a list of fuu model configurations
	 * @throws BusinessException if no configuration is found for the specified subprofile
	 */
	public List<FuuCalculModelConfig> findBySubprofile(String subProfile) {
		
		// The named query's parameter is "subprofile" in lower case, unlike the "subProfile" used
		// by the other nomination lookups; the name must match the query definition.
		List<FuuCalculModelConfig> fuuTempModelConfigs = getEntityManager().createNamedQuery("FuuCalculModelConfig.findBySubprofile", FuuCalculModelConfig.class)
				.setParameter("subprofile", subProfile)
				.getResultList();
		
		// check if config is found, otherwise, throw an exception
		if(fuuTempModelConfigs.isEmpty()){
			// Unlike the fixed date and period lookups, an empty result is treated as a failure
			// here, so callers never receive an empty list.
			throw new BusinessException("Aucune configuration de modèle trouvée dans CT_FUU_CALCUL_MODEL_CONFIGURATION pour le sous-profil " + subProfile);
		}

		// Holds at least one configuration; all matches are returned, with no attempt to pick one.
		return fuuTempModelConfigs;
	}

}
