/*
 * Handles a service instance taken from the method context in three steps. For code
 * PR_SELF_DECLARATION it flags the billing account as self-declaring. If the subscription has no
 * remaining-opening custom field, it fills one in. If the instance has no initial-quantity custom
 * field, it stores the current quantity there and resets the quantity to zero.
 */
package org.cyberix.service.script;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Optional;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.dto.Constantes;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;

public class ScriptNotifServiceInstanceIngenico extends Script{
	/**
	 * These services are looked up by name when the script object is built, before execute runs.
	 */
	BillingAccountService billingAccountService = (BillingAccountService) getServiceInterface("BillingAccountService");
	ServiceInstanceService serviceInstanceService = (ServiceInstanceService) getServiceInterface("ServiceInstanceService");
	CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface("CustomFieldInstanceService");
    public void execute(Map<String, Object> methodContext) throws BusinessException {
        ServiceInstance serviceInstance = (ServiceInstance) methodContext.get(CONTEXT_ENTITY);
        Subscription subscription = serviceInstance.getSubscription();
        BillingAccount billingAccount = serviceInstance.getSubscription().getUserAccount().getBillingAccount();
        if(serviceInstance.getCode().equals("PR_SELF_DECLARATION")) {
        	customFieldInstanceService.setCFValue(billingAccount, Constantes.CF_BA.CF_BA_IS_SELF.toString(), true);
        	billingAccountService.updateNoCheck(billingAccount);
        }
        Double cfValueRemaining = (Double) customFieldInstanceService.getCFValue(subscription, "CF_SUB_REMAINING_OPENING_OF_THE_PERIOD");
        // Seeded only when absent, as quantity (truncated to long) × 36 × the ZA01 attribute
        // value. For example, quantity 2 and ZA01 10.5 give 756.0. With no ZA01 attribute the
        // result is 0.
        if(cfValueRemaining == null) {
        	Optional<AttributeInstance> attributeInstance = serviceInstance.getAttributeInstances().stream().filter(qt -> qt.getAttribute().getCode().equals("ZA01")).findFirst();
        	double unitAmount = attributeInstance.isPresent() ? attributeInstance.get().getDoubleValue() : 0;
        	customFieldInstanceService.setCFValue(subscription, "CF_SUB_REMAINING_OPENING_OF_THE_PERIOD", serviceInstance.getQuantity().longValue()*36*unitAmount);
        }
        Long cfValue = (Long) customFieldInstanceService.getCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY");
        // The quantity must be copied into the field before it is zeroed, or the original value
        // would be lost. A stored value skips this block.
        if(null == cfValue) {
        	customFieldInstanceService.setCFValue(serviceInstance,  "CF_SI_INITIAL_QUANTITY",serviceInstance.getQuantity().longValue());
    		serviceInstance.setQuantity(BigDecimal.valueOf(0));
    		serviceInstanceService.updateNoCheck(serviceInstance);
        }
        
    }
  
}
