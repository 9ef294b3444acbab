/*
 * Looks up fixed period values for one subprofile through a named JPA query, using the entity
 * manager inherited from the persistence base class.
 */
package org.cyberix.service.rfp.nominations;

import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.model.rfp.nominations.FixedPeriodValue;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class FixedPeriodService extends PersistenceService<FixedPeriodValue> {

	public List<FixedPeriodValue> findBySubProfil(String subProfil) {
		// The bound name "subProfile" must match the named query's parameter; no match yields an
		// empty list, not an exception.
		return getEntityManager().createNamedQuery("FixedPeriodValue.findBySubProfile", FixedPeriodValue.class)
				.setParameter("subProfile", subProfil).getResultList();

	}

}
