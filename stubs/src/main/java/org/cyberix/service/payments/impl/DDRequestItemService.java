// Stand-in for the billing platform's DDRequestItemService: only the members this project uses.
package org.cyberix.service.payments.impl;

import javax.ejb.Stateless;

import org.cyberix.model.payments.DDRequestItem;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class DDRequestItemService extends PersistenceService<DDRequestItem> {
}
