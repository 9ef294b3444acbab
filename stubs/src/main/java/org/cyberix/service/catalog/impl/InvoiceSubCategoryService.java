// Stand-in for the billing platform's InvoiceSubCategoryService: only the members this project uses.
package org.cyberix.service.catalog.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.InvoiceSubCategory;
import org.cyberix.service.base.BusinessService;

@Stateless
public class InvoiceSubCategoryService extends BusinessService<InvoiceSubCategory> {
}
