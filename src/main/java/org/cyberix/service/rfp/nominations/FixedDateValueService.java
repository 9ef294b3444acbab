/*
 * Looks up fixed date values for one subprofile through a named JPA query, using the entity
 * manager inherited from the persistence base class.
 */
package org.cyberix.service.rfp.nominations;

import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.model.rfp.nominations.FixedDateValue;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class FixedDateValueService extends PersistenceService<FixedDateValue> {

	public List<FixedDateValue> findBySubProfil(String subProfil) {
		// The bound name "subProfile" must match the named query's parameter; no match yields an
		// empty list, not an exception.
		return getEntityManager().createNamedQuery("FixedDateValue.findBySubProfile", FixedDateValue.class)
				.setParameter("subProfile", subProfil).getResultList();

	}

}
