// Stand-in for the billing platform's ChargeInstanceService: only the members this project uses.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.service.base.BusinessService;

@Stateless
public class ChargeInstanceService<P extends ChargeInstance> extends BusinessService<P> {

    /** The type argument is a variable here, so the entity class is given. */
    @Override
    @SuppressWarnings("unchecked")
    public Class<P> getEntityClass() {
        return (Class<P>) ChargeInstance.class;
    }
}
