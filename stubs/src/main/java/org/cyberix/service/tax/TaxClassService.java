// Stand-in for the billing platform's TaxClassService: only the members this project uses.
package org.cyberix.service.tax;

import javax.ejb.Stateless;

import org.cyberix.model.tax.TaxClass;

@Stateless
public class TaxClassService extends org.cyberix.service.base.BusinessService<TaxClass> {
}
