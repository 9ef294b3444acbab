/*
 * Handles a service instance on its subscription. A self-declaration service marks the billing
 * account through a custom field. On the first call, the instance's quantity is moved into
 * CF_SI_INITIAL_QUANTITY and the quantity is reset to zero.
 */
package org.cyberix.service.script;

import java.math.BigDecimal;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.dto.Constantes;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;

public class ScriptNotifServiceInstanceIngenico extends Script {

    BillingAccountService billingAccountService = (BillingAccountService) getServiceInterface("BillingAccountService");
    ServiceInstanceService serviceInstanceService = (ServiceInstanceService) getServiceInterface("ServiceInstanceService");
    CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface("CustomFieldInstanceService");
    SubscriptionServiceIngenico subscriptionServiceIngenico = (SubscriptionServiceIngenico) getServiceInterface("SubscriptionServiceIngenico");

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {

        ServiceInstance serviceInstance = (ServiceInstance) methodContext.get("CONTEXT_ENTITY");
        serviceInstance.getSubscription();
        BillingAccount billingAccount = serviceInstance.getSubscription().getUserAccount().getBillingAccount();

        // Only an instance with exactly this code flags the billing account, which is then saved
        // with updateNoCheck.
        if (serviceInstance.getCode().equals("PR_SELF_DECLARATION")) {
            customFieldInstanceService.setCFValue(billingAccount, Constantes.CF_BA.CF_BA_IS_SELF.toString(), true);
            billingAccountService.updateNoCheck(billingAccount);
        }

        Long cfValue = (Long) customFieldInstanceService.getCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY");

        // The CF acts as a once-only marker: after the first call stores a value, later calls skip
        // this block and leave the quantity as it is.
        if(null == cfValue) {
            // longValue drops any fraction, so a quantity of 3.7 is stored as 3.
            cfValue = serviceInstance.getQuantity().longValue();
            customFieldInstanceService.setCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY", cfValue);
            serviceInstance.setQuantity(BigDecimal.valueOf(0L));
            serviceInstanceService.updateNoCheck(serviceInstance);
        }
    }

}
