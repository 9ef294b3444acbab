// Stand-in for the billing platform's EreportingVatRegimeService (VAT regime reference data of e-reporting): only the members this project uses.
package org.cyberix.service.ereporting;

import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.model.ereporting.EreportingVatRegime;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class EreportingVatRegimeService extends PersistenceService<EreportingVatRegime> {

    /** The regime of that code with its cadence calendar, or null. */
    public EreportingVatRegime getByCode(String code) {
        List<EreportingVatRegime> regimes = getEntityManager().createNamedQuery("EreportingVatRegime.getByCode", EreportingVatRegime.class)
            .setParameter("code", code).getResultList();
        return regimes.isEmpty() ? null : regimes.get(0);
    }
}
