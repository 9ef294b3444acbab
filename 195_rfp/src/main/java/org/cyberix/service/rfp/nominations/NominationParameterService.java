/*
 * Looks up nomination parameters through a named query keyed on model, sub-model, sub-profile and
 * a client configuration percentage.
 */
package org.cyberix.service.rfp.nominations;

import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.model.rfp.nominations.ClientConfPercentage;
import org.cyberix.model.rfp.nominations.NominationsParameter;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class NominationParameterService extends PersistenceService<NominationsParameter> {

	public List<NominationsParameter> findByModelSubModelSubProfile(String model, String subModel, String subProfile, ClientConfPercentage clientConfPercentage) {
		try {
		return getEntityManager()
				.createNamedQuery("NominationsParameter.findByModelSubModelSubProfile", NominationsParameter.class)
				.setParameter("model", model.toUpperCase())
				.setParameter("subModel", subModel.replace("é", "_").toUpperCase())
				.setParameter("sp", subProfile.toUpperCase())
				.setParameter("conf", clientConfPercentage)
				.getResultList();
		} catch (Exception e) {
			// Any failure is logged and turned into an empty list, including a null model,
			// sub-model or sub-profile throwing on toUpperCase, so callers cannot tell an error
			// from no match.
			log.error("An error occurred while finding by model sub model sub profile : {}", e.getMessage(), e);
			return List.of();
		}
	}

}
