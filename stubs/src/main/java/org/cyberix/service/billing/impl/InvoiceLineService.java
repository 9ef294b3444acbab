// Stand-in for the billing platform's InvoiceLineService: only the members this project uses.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class InvoiceLineService extends PersistenceService<InvoiceLine> {
}
