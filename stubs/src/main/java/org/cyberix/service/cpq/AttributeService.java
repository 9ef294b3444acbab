// Stand-in for the billing platform's AttributeService: only the members this project uses.
package org.cyberix.service.cpq;

import javax.ejb.Stateless;

import org.cyberix.model.cpq.Attribute;
import org.cyberix.service.base.BusinessService;

@Stateless
public class AttributeService extends BusinessService<Attribute> {
}
