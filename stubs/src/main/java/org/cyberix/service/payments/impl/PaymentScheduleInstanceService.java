// Stand-in for the billing platform's PaymentScheduleInstanceService: only the members this project uses.
package org.cyberix.service.payments.impl;

import javax.ejb.Stateless;

import org.cyberix.model.payments.PaymentScheduleInstance;
import org.cyberix.service.base.BusinessService;

@Stateless
public class PaymentScheduleInstanceService extends BusinessService<PaymentScheduleInstance> {
}
