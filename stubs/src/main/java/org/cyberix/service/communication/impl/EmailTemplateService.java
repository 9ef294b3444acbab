// Stand-in for the billing platform's EmailTemplateService: only the members this project uses.
package org.cyberix.service.communication.impl;

import javax.ejb.Stateless;

import org.cyberix.model.communication.email.EmailTemplate;
import org.cyberix.service.base.BusinessService;

@Stateless
public class EmailTemplateService extends BusinessService<EmailTemplate> {
}
