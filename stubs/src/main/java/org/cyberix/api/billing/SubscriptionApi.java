// Stand-in for the billing platform's SubscriptionApi (activation of products and one-shot charges on subscriptions): only the members this project uses.
package org.cyberix.api.billing;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.BaseApi;
import org.cyberix.api.dto.account.ApplyOneShotChargeInstanceRequestDto;
import org.cyberix.api.dto.billing.ActivateServicesRequestDto;
import org.cyberix.api.dto.billing.SubscriptionAndProductsToInstantiateDto;
import org.cyberix.api.dto.billing.SubscriptionDto;
import org.cyberix.api.dto.billing.TerminateSubscriptionServicesRequestDto;
import org.cyberix.api.dto.cpq.OrderAttributeDto;
import org.cyberix.api.dto.cpq.ProductToInstantiateDto;
import org.cyberix.api.dto.billing.ServiceToActivateDto;
import org.cyberix.api.exception.EntityAlreadyExistsException;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.InstanceStatusEnum;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.billing.SubscriptionTerminationReason;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.billing.WalletOperationStatusEnum;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.cpq.Attribute;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.billing.impl.AttributeInstanceService;
import org.cyberix.service.billing.impl.BillingCycleService;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.billing.impl.UserAccountService;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.catalog.impl.OfferTemplateService;
import org.cyberix.service.cpq.AttributeService;
import org.cyberix.service.crm.impl.SubscriptionTerminationReasonService;

@Stateless
public class SubscriptionApi extends BaseApi {

    @Inject
    private SubscriptionService subscriptionService;

    @Inject
    private ServiceInstanceService serviceInstanceService;

    @Inject
    private WalletOperationService walletOperationService;

    @Inject
    private UserAccountService userAccountService;

    @Inject
    private OfferTemplateService offerTemplateService;

    @Inject
    private BillingCycleService billingCycleService;

    @Inject
    private SellerService sellerService;

    @Inject
    private SubscriptionTerminationReasonService subscriptionTerminationReasonService;

    @Inject
    private AttributeService attributeService;

    @Inject
    private AttributeInstanceService attributeInstanceService;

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

    /** Creates the subscription from the sent data, then an inactive instance of each product given. */
    public Subscription create(SubscriptionAndProductsToInstantiateDto postData) throws BusinessException {
        if (subscriptionService.findByCode(postData.getCode()) != null) {
            throw new EntityAlreadyExistsException(Subscription.class, postData.getCode());
        }
        Subscription subscription = new Subscription();
        subscription.setCode(postData.getCode());
        subscription.setStatus(SubscriptionStatusEnum.CREATED);
        fromDto(postData, subscription);
        subscriptionService.create(subscription);
        if (postData.getProductToInstantiateDto() != null) {
            instanciateProduct(subscription.getCode(), postData.getProductToInstantiateDto());
        }
        return subscription;
    }

    /** Updates the subscription of the sent code, or creates it when there is none. */
    public void createOrUpdate(SubscriptionDto postData) throws BusinessException {
        Subscription subscription = subscriptionService.findByCode(postData.getCode());
        if (subscription == null) {
            subscription = new Subscription();
            subscription.setCode(postData.getCode());
            subscription.setStatus(SubscriptionStatusEnum.CREATED);
            fromDto(postData, subscription);
            subscriptionService.create(subscription);
        } else {
            fromDto(postData, subscription);
            subscriptionService.update(subscription);
        }
    }

    /** Creates on the subscription an inactive instance of each product given, holding the product's attribute values. */
    public void instanciateProduct(String subscriptionCode, List<ProductToInstantiateDto> products) throws BusinessException {
        Subscription subscription = findSubscription(subscriptionCode);
        for (ProductToInstantiateDto product : products) {
            ServiceInstance serviceInstance = new ServiceInstance();
            serviceInstance.setCode(product.getProductCode());
            serviceInstance.setSubscription(subscription);
            serviceInstance.setQuantity(product.getQuantity() == null ? BigDecimal.ONE : product.getQuantity());
            serviceInstance.setSubscriptionDate(product.getDeliveryDate() == null ? subscription.getSubscriptionDate() : product.getDeliveryDate());
            serviceInstance.setStatus(InstanceStatusEnum.INACTIVE);
            serviceInstance.setAttributeInstances(new ArrayList<>());
            serviceInstanceService.create(serviceInstance);
            for (OrderAttributeDto value : product.getAttributeInstances()) {
                Attribute attribute = attributeService.findByCode(value.getOrderAttributeCode());
                if (attribute == null) {
                    throw new EntityDoesNotExistsException(Attribute.class, value.getOrderAttributeCode());
                }
                AttributeInstance attributeInstance = new AttributeInstance();
                attributeInstance.setAttribute(attribute);
                attributeInstance.setStringValue(value.getStringValue());
                attributeInstance.setDoubleValue(value.getDoubleValue());
                attributeInstance.setDateValue(value.getDateValue());
                attributeInstance.setBooleanValue(value.getBooleanValue());
                attributeInstance.setServiceInstance(serviceInstance);
                attributeInstanceService.create(attributeInstance);
                serviceInstance.getAttributeInstances().add(attributeInstance);
            }
        }
    }

    /** Activates the subscription and its inactive instances at the given date. */
    public void activateSubscription(String subscriptionCode, Date activationDate) throws BusinessException {
        Subscription subscription = findSubscription(subscriptionCode);
        for (ServiceInstance serviceInstance : serviceInstanceService.findBySubscription(subscription)) {
            if (serviceInstance.getStatus() == InstanceStatusEnum.INACTIVE) {
                serviceInstance.setStatus(InstanceStatusEnum.ACTIVE);
                if (serviceInstance.getSubscriptionDate() == null) {
                    serviceInstance.setSubscriptionDate(activationDate);
                }
                serviceInstanceService.update(serviceInstance);
            }
        }
        subscription.setStatus(SubscriptionStatusEnum.ACTIVE);
        subscriptionService.update(subscription);
    }

    /** Terminates the given instances of the subscription at the given date for the given reason. */
    public void terminateServices(TerminateSubscriptionServicesRequestDto postData) throws BusinessException {
        Subscription subscription = findSubscription(postData.getSubscriptionCode());
        SubscriptionTerminationReason reason = postData.getTerminationReason() == null ? null
            : subscriptionTerminationReasonService.findByCode(postData.getTerminationReason());
        if (postData.getTerminationReason() != null && reason == null) {
            throw new EntityDoesNotExistsException(SubscriptionTerminationReason.class, postData.getTerminationReason());
        }
        for (Long serviceId : postData.getServiceIds()) {
            ServiceInstance serviceInstance = serviceInstanceService.findById(serviceId);
            if (serviceInstance == null || serviceInstance.getSubscription() == null || !subscription.getId().equals(serviceInstance.getSubscription().getId())) {
                throw new EntityDoesNotExistsException(ServiceInstance.class, serviceId);
            }
            serviceInstanceService.terminateService(serviceInstance, postData.getTerminationDate() == null ? new Date() : postData.getTerminationDate(), reason, null);
        }
    }

    private void fromDto(SubscriptionDto postData, Subscription subscription) {
        if (postData.getDescription() != null) {
            subscription.setDescription(postData.getDescription());
        }
        if (postData.getUserAccount() != null) {
            UserAccount userAccount = userAccountService.findByCode(postData.getUserAccount());
            if (userAccount == null) {
                throw new EntityDoesNotExistsException(UserAccount.class, postData.getUserAccount());
            }
            subscription.setUserAccount(userAccount);
        }
        if (postData.getOfferTemplate() != null) {
            OfferTemplate offer = offerTemplateService.findByCode(postData.getOfferTemplate());
            if (offer == null) {
                throw new EntityDoesNotExistsException(OfferTemplate.class, postData.getOfferTemplate());
            }
            subscription.setOffer(offer);
        }
        if (postData.getBillingCycle() != null) {
            BillingCycle billingCycle = billingCycleService.findByCode(postData.getBillingCycle());
            if (billingCycle == null) {
                throw new EntityDoesNotExistsException(BillingCycle.class, postData.getBillingCycle());
            }
            subscription.setBillingCycle(billingCycle);
        }
        if (postData.getSeller() != null) {
            Seller seller = sellerService.findByCode(postData.getSeller());
            if (seller == null) {
                throw new EntityDoesNotExistsException(Seller.class, postData.getSeller());
            }
            subscription.setSeller(seller);
        }
        if (postData.getSubscriptionDate() != null) {
            subscription.setSubscriptionDate(postData.getSubscriptionDate());
        }
        populateCustomFields(postData.getCustomFields(), subscription, subscription.getId() == null);
    }

    private Subscription findSubscription(String code) {
        Subscription subscription = subscriptionService.findByCode(code);
        if (subscription == null) {
            throw new EntityDoesNotExistsException(Subscription.class, code);
        }
        return subscription;
    }
}
