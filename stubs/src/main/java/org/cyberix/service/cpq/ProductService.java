// Stand-in for the billing platform's ProductService: only the members this project uses.
package org.cyberix.service.cpq;

import javax.ejb.Stateless;

import org.cyberix.model.cpq.Product;
import org.cyberix.service.base.BusinessService;

@Stateless
public class ProductService extends BusinessService<Product> {
}
