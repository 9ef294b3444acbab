// Stand-in for the billing platform's OfferTemplateService: only the members this project uses.
package org.cyberix.service.catalog.impl;

import javax.ejb.Stateless;

import org.cyberix.model.catalog.OfferTemplate;

@Stateless
public class OfferTemplateService extends org.cyberix.service.base.BusinessService<OfferTemplate> {
}
