// Stand-in for the billing platform's SellerService: only the members this project uses.
package org.cyberix.service.admin.impl;

import javax.ejb.Stateless;

import org.cyberix.model.admin.Seller;
import org.cyberix.service.base.BusinessService;

@Stateless
public class SellerService extends BusinessService<Seller> {
}
