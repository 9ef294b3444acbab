// Stand-in for the billing platform's AttributeInstanceService (attribute values of product/service instances): only the members this project uses.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class AttributeInstanceService extends PersistenceService<AttributeInstance> {
}
