// Stand-in for the billing platform's ProviderService: only the members this project uses.
package org.cyberix.service.crm.impl;

import org.cyberix.util.ApplicationProvider;
import javax.enterprise.inject.Produces;
import javax.ejb.Stateless;

import org.cyberix.model.crm.Provider;
import org.cyberix.service.base.BusinessService;

@Stateless
public class ProviderService extends BusinessService<Provider> {

    /** The application's provider: the first one stored. */
    public Provider getProvider() {
        return getEntityManager().createQuery("SELECT p FROM Provider p ORDER BY p.id", Provider.class).setMaxResults(1).getResultList().stream().findFirst()
            .orElse(null);
    }

    /** Produces the application's provider for @ApplicationProvider injection. */
    @Produces
    @ApplicationProvider
    public Provider getApplicationProvider() {
        return getProvider();
    }
}
