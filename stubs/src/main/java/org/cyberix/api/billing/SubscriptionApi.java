// Stand-in for the billing platform's SubscriptionApi (activation of products and one-shot charges on subscriptions): only the members this project uses.
package org.cyberix.api.billing;

import java.math.BigDecimal;
import java.util.Date;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.BaseApi;
import org.cyberix.api.dto.account.ApplyOneShotChargeInstanceRequestDto;
import org.cyberix.api.dto.billing.ActivateServicesRequestDto;
import org.cyberix.api.dto.billing.ServiceToActivateDto;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.model.billing.InstanceStatusEnum;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.billing.WalletOperationStatusEnum;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.billing.impl.WalletOperationService;

@Stateless
public class SubscriptionApi extends BaseApi {

    @Inject
    private SubscriptionService subscriptionService;

    @Inject
    private ServiceInstanceService serviceInstanceService;

    @Inject
    private WalletOperationService walletOperationService;

    /** Activates on the subscription an instance of each product given. */
    public void activateServices(ActivateServicesRequestDto dto) throws BusinessException {
        Subscription subscription = findSubscription(dto.getSubscription());
        for (ServiceToActivateDto service : dto.getServicesToActivateDto().getService()) {
            ServiceInstance serviceInstance = new ServiceInstance();
            serviceInstance.setCode(service.getCode());
            serviceInstance.setSubscription(subscription);
            serviceInstance.setQuantity(service.getQuantity() == null ? BigDecimal.ONE : service.getQuantity());
            serviceInstance.setSubscriptionDate(service.getSubscriptionDate() == null ? subscription.getSubscriptionDate() : service.getSubscriptionDate());
            serviceInstance.setRateUntilDate(service.getRateUntilDate());
            serviceInstance.setStatus(InstanceStatusEnum.ACTIVE);
            serviceInstanceService.create(serviceInstance);
        }
    }

    /** Charges the one-shot charge once on the subscription: an open wallet operation of that charge. */
    public void applyOneShotChargeInstance(ApplyOneShotChargeInstanceRequestDto dto) throws BusinessException {
        Subscription subscription = findSubscription(dto.getSubscription());
        WalletOperation walletOperation = new WalletOperation();
        walletOperation.setCode(dto.getOneShotCharge());
        walletOperation.setSubscription(subscription);
        walletOperation.setOperationDate(dto.getOperationDate() == null ? new Date() : dto.getOperationDate());
        walletOperation.setQuantity(dto.getQuantity() == null ? BigDecimal.ONE : dto.getQuantity());
        walletOperation.setAmountWithoutTax(dto.getAmountWithoutTax());
        walletOperation.setAmountWithTax(dto.getAmountWithTax());
        walletOperation.setStatus(WalletOperationStatusEnum.OPEN);
        walletOperationService.create(walletOperation);
    }

    private Subscription findSubscription(String code) {
        Subscription subscription = subscriptionService.findByCode(code);
        if (subscription == null) {
            throw new EntityDoesNotExistsException(Subscription.class, code);
        }
        return subscription;
    }
}
