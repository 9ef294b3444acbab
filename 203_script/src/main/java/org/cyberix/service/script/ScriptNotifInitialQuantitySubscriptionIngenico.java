/*
 * On a subscription passed as CONTEXT_ENTITY, this script works on its first service instance. The
 * first time it runs, it saves that instance's quantity into the initial-quantity custom field and
 * sets the quantity to zero. Also only once, it stores a remaining amount equal to quantity × 36 ×
 * the PRICE attribute. For the service code PR_SLM_SERVER, it then zeroes the quantity and saves
 * the instance through the update call.
 */
package org.cyberix.service.script;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Optional;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;

public class ScriptNotifInitialQuantitySubscriptionIngenico extends Script {

	ServiceInstanceService serviceInstanceService = (ServiceInstanceService) getServiceInterface("ServiceInstanceService");
	CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface(
			"CustomFieldInstanceService");

	final String CF_SUB_INITIAL_QUANTITY = "CF_SUB_INITIAL_QUANTITY";
	
	final String CF_SUB_REMAINING_OPENING_OF_THE_PERIOD = "CF_SUB_REMAINING_OPENING_OF_THE_PERIOD";

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		System.out.println(methodContext);
		Subscription subscription = (Subscription) methodContext.get("CONTEXT_ENTITY");
		// Only the first service instance is used, and an empty list throws
		// IndexOutOfBoundsException.
		ServiceInstance serviceInstance = subscription.getServiceInstances().get(0);
		// This is read before any zeroing, so the remaining amount below uses the original
		// quantity.
		BigDecimal quantity = serviceInstance.getQuantity();
		Double cfValue = (Double) customFieldInstanceService.getCFValue(subscription, CF_SUB_INITIAL_QUANTITY);

		// A null value means the field was never set, so the initial quantity is recorded only
		// once per subscription.
		if (cfValue == null) {
			customFieldInstanceService.setCFValue(subscription, CF_SUB_INITIAL_QUANTITY, serviceInstance.getQuantity());
			serviceInstance.setQuantity(BigDecimal.valueOf(0));
		}

		Double cfValueRemaining = (Double) customFieldInstanceService.getCFValue(subscription,
				CF_SUB_REMAINING_OPENING_OF_THE_PERIOD);

		if (cfValueRemaining == null) {
			String attributeCode = "PRICE";
			Optional<AttributeInstance> attributeInstance = serviceInstance.getAttributeInstances().stream()
					.filter(qt -> qt.getAttribute().getCode().equals(attributeCode)).findFirst();
			// If there is no PRICE attribute, the unit amount is zero.
			Double unitAmount = attributeInstance.isPresent() ? attributeInstance.get().getDoubleValue() : 0D;
			// longValue drops the fraction, so quantity 2.7 with PRICE 10.0 gives 2 × 36 × 10.0 =
			// 720.0.
			customFieldInstanceService.setCFValue(subscription, CF_SUB_REMAINING_OPENING_OF_THE_PERIOD,
					(quantity.longValue() * 36L * unitAmount));

		}

		System.out.println("serviceInstance.getCode() " + serviceInstance.getCode());

		if ("PR_SLM_SERVER".equals(serviceInstance.getCode())) {
			serviceInstance.setQuantity(BigDecimal.valueOf(0));
			System.out.println("before save");
			serviceInstanceService.update(serviceInstance);
			System.out.println("after save");
		}
		System.out.println("after if");
	}

}
