// Stand-in for the billing platform's TaxService: only the members this project uses.
package org.cyberix.service.catalog.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.Tax;

@Stateless
public class TaxService extends org.cyberix.service.base.BusinessService<Tax> {
}
