// Stand-in for the billing platform's PaymentMethodService: only the members this project uses.
package org.cyberix.service.payments.impl;

import javax.ejb.Stateless;

import org.cyberix.model.payments.PaymentMethod;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class PaymentMethodService extends PersistenceService<PaymentMethod> {
}
