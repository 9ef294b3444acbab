// Stand-in for the billing platform's TaxCategoryService: only the members this project uses.
package org.cyberix.service.tax;

import javax.ejb.Stateless;

import org.cyberix.model.tax.TaxCategory;

@Stateless
public class TaxCategoryService extends org.cyberix.service.base.BusinessService<TaxCategory> {
}
