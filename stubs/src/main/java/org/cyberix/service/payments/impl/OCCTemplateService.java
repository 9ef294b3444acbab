// Stand-in for the billing platform's OCCTemplateService: only the members this project uses.
package org.cyberix.service.payments.impl;

import javax.ejb.Stateless;

import org.cyberix.model.payments.OCCTemplate;
import org.cyberix.service.base.BusinessService;

@Stateless
public class OCCTemplateService extends BusinessService<OCCTemplate> {
}
