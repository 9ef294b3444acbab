/*
 * Handles a service instance event: a self-declaration instance flags its billing account, the
 * subscription's remaining-opening amount is seeded from quantity and the PRICE attribute if
 * unset, and the instance quantity is recorded once as its initial quantity, then reset to zero
 * and saved. The remaining amount reads the quantity before that reset, so the steps must keep
 * this order.
 */
package org.cyberix.service.script;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Optional;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;

public class ScriptNotifServiceInstanceIngenico extends Script {
    /**
     * These services are looked up by name through the inherited getServiceInterface when the
     * script object is built.
     */
    BillingAccountService billingAccountService = (BillingAccountService) getServiceInterface("BillingAccountService");
    ServiceInstanceService serviceInstanceService = (ServiceInstanceService) getServiceInterface("ServiceInstanceService");
    CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface("CustomFieldInstanceService");
    private static final String CF_BA_IS_SELF = "CF_BA_IS_SELF";
    private static final String CF_SUB_REMAINING_OPENING_OF_THE_PERIOD = "CF_SUB_REMAINING_OPENING_OF_THE_PERIOD";
    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {
        ServiceInstance serviceInstance = (ServiceInstance) methodContext.get("CONTEXT_ENTITY");
        Subscription subscription = serviceInstance.getSubscription();
        BillingAccount billingAccount = serviceInstance.getSubscription().getUserAccount().getBillingAccount();

        // Only the instance with code PR_SELF_DECLARATION marks its billing account, which is
        // saved right away.
        if (serviceInstance.getCode().equals("PR_SELF_DECLARATION")) {
            customFieldInstanceService.setCFValue(billingAccount, CF_BA_IS_SELF, true);
            billingAccountService.updateNoCheck(billingAccount);
        }

        Double cfValueRemaining = (Double) customFieldInstanceService.getCFValue(subscription, CF_SUB_REMAINING_OPENING_OF_THE_PERIOD);

        // Seeded once, so any stored value, even 0.0, is kept. Quantity 2 and PRICE 10.0 give 2 ×
        // 36 × 10.0 = 720.0, and with no PRICE attribute the value is 0.0.
        if (cfValueRemaining == null){
            Optional<AttributeInstance> attributeInstance
                    = serviceInstance.getAttributeInstances().stream()
                    .filter(qt -> qt.getAttribute().getCode().equals("PRICE")).findFirst();
            double unitAmount = attributeInstance.isPresent() ? attributeInstance.get().getDoubleValue() : 0d;
            customFieldInstanceService.setCFValue(subscription, CF_SUB_REMAINING_OPENING_OF_THE_PERIOD, serviceInstance.getQuantity().longValue() * 36 * unitAmount);
        }

        Long cfValue = (Long) customFieldInstanceService.getCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY");
        // The null check makes this a one-time move, so a later call keeps the first recorded
        // quantity instead of the zero set below.
        if( null == cfValue){
            customFieldInstanceService.setCFValue( serviceInstance,"CF_SI_INITIAL_QUANTITY", serviceInstance.getQuantity().longValue());
            serviceInstance.setQuantity(BigDecimal.valueOf(0));
            serviceInstanceService.updateNoCheck(serviceInstance);
            }
    }
}
