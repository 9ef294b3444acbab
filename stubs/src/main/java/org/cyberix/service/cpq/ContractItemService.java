// Stand-in for the billing platform's ContractItemService: only the members this project uses (find by id or code, inherited).
package org.cyberix.service.cpq;

import javax.ejb.Stateless;

import org.cyberix.model.cpq.contract.ContractItem;
import org.cyberix.service.base.BusinessService;

@Stateless
public class ContractItemService extends BusinessService<ContractItem> {
}
