/*
 * Handles a subscription event using the first service instance found for it. If none is recorded
 * yet, it stores that instance's quantity as the subscription's initial quantity. If unset, it
 * seeds the remaining-opening amount from that quantity and the PRICE attribute. It then sets the
 * instance quantity to zero and updates the instance. With no instance it throws a
 * BusinessException naming the subscription code.
 */
package org.cyberix.service.script;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;

public class ScriptNotifInitialQuantitySubscriptionIngenico extends Script {


    CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface("CustomFieldInstanceService");
    ServiceInstanceService serviceInstanceService = (ServiceInstanceService) getServiceInterface("ServiceInstanceService");
    SubscriptionService subscriptionService = (SubscriptionService) getServiceInterface("SubscriptionService");
    final String CF_SUB_REMAINING_OPENING_OF_THE_PERIOD = "CF_SUB_REMAINING_OPENING_OF_THE_PERIOD";
    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {

        System.out.println(methodContext);

        Subscription subscription = (Subscription) methodContext.get("CONTEXT_ENTITY");


        // Only element 0 is used, and any further instances are neither read nor changed.
        List<ServiceInstance> services = serviceInstanceService.findBySubscription(subscription);
        if (services != null && !services.isEmpty()) {
            ServiceInstance serviceInstance = services.get(0);
            // The initial quantity is read and written through the subscription's own accessors,
            // while the remaining amount goes through the custom field service.
            Long cfValue = (Long) subscription.getCfValue("CF_SI_INITIAL_QUANTITY");
            // BigDecimal is immutable and setQuantity swaps in a new value, so this reference
            // keeps the original quantity that the remaining amount is computed from.
            BigDecimal quantity = serviceInstance.getQuantity();
            if(cfValue== null){
                subscription.setCfValue("CF_SI_INITIAL_QUANTITY", serviceInstance.getQuantity().longValue());
                serviceInstance.setQuantity(BigDecimal.valueOf(0));
            }

            Double cfValueRemaining = (Double) customFieldInstanceService.getCFValue(subscription, CF_SUB_REMAINING_OPENING_OF_THE_PERIOD);

            if (cfValueRemaining == null){
                String attributeCode = "PRICE";
                Optional<AttributeInstance> attributeInstance
                        = serviceInstance.getAttributeInstances().stream()
                        .filter(qt -> qt.getAttribute().getCode().equals(attributeCode)).findFirst();
                Double unitAmount = attributeInstance.isPresent() ? attributeInstance.get().getDoubleValue() : 0d;
                // Quantity 3 and PRICE 5.0 store 3 × 36 × 5.0 = 540.0, and with no PRICE attribute
                // the stored value is 0.0.
                customFieldInstanceService.setCFValue(subscription, CF_SUB_REMAINING_OPENING_OF_THE_PERIOD, quantity.longValue() * 36 * unitAmount);
            }
            // Runs on every call, so the quantity ends at zero even when the initial quantity was
            // already recorded.
            serviceInstance.setQuantity(BigDecimal.valueOf(0));
            System.out.println("before save");

            serviceInstanceService.update(serviceInstance);
            System.out.println("after save");

        } else {
            throw new BusinessException("No service found for subscription with code : " + subscription.getCode());
        }

    }
}
