// Stand-in for the billing platform's DDRequestBuilderService: only the members this project uses.
package org.cyberix.service.payments.impl;

import javax.ejb.Stateless;

import org.cyberix.model.payments.DDRequestBuilder;
import org.cyberix.service.base.BusinessService;

@Stateless
public class DDRequestBuilderService extends BusinessService<DDRequestBuilder> {
}
