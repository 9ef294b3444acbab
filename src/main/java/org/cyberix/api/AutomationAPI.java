/*
 * Creates or updates, from one posted AccountDTO, a customer account hierarchy, its subscriptions
 * and their products, custom fields on the subscriptions and the billing account, and contract
 * records. The three-argument entry point runs these steps in a fixed order: the hierarchy (with
 * the seller's trading country and the billing-account custom fields), then subscriptions, then
 * contracts, then descriptions. New subscriptions are created, instantiated and activated.
 * Existing ones are checked for forbidden changes, and their posted products are matched to
 * existing service instances: matched instances are updated in place and unmatched products are
 * instantiated. Any IngenicoBusinessException is rethrown as IngenicoBusinessApiException with the
 * same message.
 */
package org.cyberix.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.commons.lang3.ObjectUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.account.AccountHierarchyApi;
import org.cyberix.api.billing.SubscriptionApi;
import org.cyberix.api.dto.account.AccountHierarchyDto;
import org.cyberix.api.dto.billing.SubscriptionAndProductsToInstantiateDto;
import org.cyberix.api.dto.billing.SubscriptionDto;
import org.cyberix.api.dto.cpq.OrderAttributeDto;
import org.cyberix.api.dto.cpq.ProductToInstantiateDto;
import org.cyberix.api.exception.ActionForbiddenException;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.CyberixApiException;
import org.cyberix.dto.automation.AccountDTO;
import org.cyberix.dto.automation.SubscriptionDTO;
import org.cyberix.dto.contractIng.ContractIngDTO;
import org.cyberix.exception.IngenicoBusinessApiException;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.mapper.AutomationMapper;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.AttributeInstance;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.InstanceStatusEnum;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.cpq.Attribute;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.automation.AutomationService;
import org.cyberix.service.billing.impl.AttributeInstanceService;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.contract.ContractIngService;
import org.cyberix.service.cpq.AttributeService;
import org.cyberix.service.cpq.order.CommercialOrderService;
import org.cyberix.service.recognizerevenue.RecognizeRevenueService;

@Stateless
public class AutomationAPI extends BaseApi {

    private static final Logger logger = Logger.getLogger(AutomationAPI.class.getName());

    @Inject
    private SubscriptionApi subscriptionApi;

    @Inject
    private AutomationService automationService;

    @Inject
    private AccountHierarchyApi accountHierarchyApi;

    @Inject
    private SubscriptionService userAccountService;

    @Inject
    private SubscriptionService subscriptionService;

    @Inject
    private SellerService sellerService;

    @Inject
    private BillingAccountService billingAccountService;

    @Inject
    private ServiceInstanceService serviceInstanceService;

    @Inject
    private AttributeInstanceService attributeInstanceService;

    @Inject
    private RecognizeRevenueService recognizeRevenueService;

    @Inject
    private ContractIngService contractIngService;

    @Inject
    private AttributeService attributeService;

    @Inject
    private CommercialOrderService commercialOrderService;

    public void createOrUpdateAccountHierarchyAndSubscription(AccountDTO postData) throws IngenicoBusinessApiException {
        // Shorthand with no subscription date and no remaining duration: new subscriptions get a
        // null subscription date, and first-time initialization stores null in
        // CF_REMAINING_DURATION.
        createOrUpdateAccountHierarchyAndSubscription(postData, null, null);
    }

    /**
     * REQUIRES_NEW makes a container-invoked call run in its own transaction, suspending the
     * caller's. The private helpers below are called directly on this, so they share that
     * transaction.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void createOrUpdateAccountHierarchyAndSubscription(AccountDTO postData, Date subscriptionDate, Integer remainingDuration) throws IngenicoBusinessApiException {
        // Subscriptions are processed before contracts and descriptions; an exception at any step
        // skips all the later steps.
        try {
            createOrUpdateAccountHierarchy(postData);
            createOrUpdateSubscriptions(postData, subscriptionDate, remainingDuration);
            createContractsIfNotExists(postData);

            // Set descriptions from the posted data
            automationService.setDescriptions(postData);
        } catch (IngenicoBusinessException e) {
            // Only the message is carried over; the original exception is not attached as the
            // cause.
            throw new IngenicoBusinessApiException(e.getMessage());
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private void createContractsIfNotExists(AccountDTO postData) {
        // One ContractIngDTO is built per service of each posted subscription, all sharing that
        // subscription's contract code. For example, a subscription with contract code C and two
        // services yields two DTOs coded C, each with its own service's price and command post.
        // Whether a record is actually created is left to createIfNotExist.
        postData.getSubscriptions().forEach(subscriptionDTO -> {
            subscriptionDTO.getServices().forEach(serviceDTO -> {
                ContractIngDTO contractIng = new ContractIngDTO();
                contractIng.setCode(subscriptionDTO.getContractCode());
                contractIng.setPrice(serviceDTO.getPrice());
                contractIng.setCommandPost(serviceDTO.getCommandPost());
                contractIngService.createIfNotExist(contractIng);
            });
        });
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private void createOrUpdateAccountHierarchy(AccountDTO postData) throws IngenicoBusinessException {
        AccountHierarchyDto accountHierarchyDto = AutomationMapper.accountDtoToHierarchyDto(postData);
        // The country code from the mapped DTO is replaced by the seller's trading country. An
        // unknown seller code throws EntityDoesNotExistsException before anything is written.
        String sellerCountryCode = getSellerCountryCode(accountHierarchyDto.getSellerCode());
        accountHierarchyDto.setCountryCode(sellerCountryCode);
        accountHierarchyApi.createOrUpdate(accountHierarchyDto);
        // The hierarchy's customer code is the code used to find the billing account whose custom
        // fields are set next.
        String billingAccountCode = accountHierarchyDto.getCustomerCode();
        this.setBillingAccountCustomFields(billingAccountCode, postData);
        // commit is invoked after both the hierarchy and the billing-account fields are written,
        // before any subscription work begins.
        this.userAccountService.commit();
    }

    /**
     * Creates the subscription, then instantiates the posted products on it; the returned entity
     * is the one subscriptionApi.create produced.
     */
    private Subscription subscribeAndInstantiateProducts(SubscriptionAndProductsToInstantiateDto postData) throws CyberixApiException, BusinessException {
        Subscription subscription = subscriptionApi.create(postData);
        automationService.instantiateProducts(subscription, postData);
        return subscription;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private void createOrUpdateSubscriptions(AccountDTO postData, Date subscriptionDate, Integer remainingDuration) throws IngenicoBusinessException {
        // Each mapped subscription is looked up by code with its service instances, offer and
        // billing cycle loaded; missing subscriptions are created and existing ones updated.
        String userAccountCode = AutomationMapper.buildAccountCode(postData);
        List<SubscriptionDTO> subscriptionDTOS = postData.getSubscriptions();
        List<SubscriptionDto> subscriptionDtoCoreList = AutomationMapper.toSubscriptionsDtoCore(postData.getSubscriptions(), userAccountCode);
        for (SubscriptionDto subscriptionDtoCore : subscriptionDtoCoreList) {
            Subscription subscription = subscriptionService.findByCode(subscriptionDtoCore.getCode(),
                    Arrays.asList("serviceInstances", "offer", "billingCycle"));
            if (subscription == null) {
                // The subscription date applies only to new subscriptions; for existing ones the
                // date parameter is not used.
                subscriptionDtoCore.setSubscriptionDate(subscriptionDate);
                // instanciate subscription with service, offers and activation of subscription
                subscription = subscribeAndInstantiateProducts((SubscriptionAndProductsToInstantiateDto) subscriptionDtoCore);
                // activate the subscription whith actual date
                subscriptionApi.activateSubscription(subscription.getCode(), new Date());
            } else {
                // throw errors on impossible updates
                checkImpossibleUpdates(subscription, subscriptionDtoCore);
                // get list of products to instanciate
                List<ProductToInstantiateDto> productsToInstantiate = new ArrayList<>();
                // Service instances are reloaded with their attributes through a named query,
                // because checkIfSame and updateIfNeeded both read attribute instances.
                List<ServiceInstance> services = serviceInstanceService.getEntityManager()
                        .createNamedQuery("ServiceInstance.findBySubscriptionIdLoadAttributes", ServiceInstance.class)
                        .setParameter("subscriptionId", subscription.getId())
                        .getResultList();
                // Each posted product is compared to the existing instances. The first instance
                // that checkIfSame accepts is updated and the search stops, so one product updates
                // at most one instance. Products with no match are gathered for instantiation.
                for (ProductToInstantiateDto productInstanceDto : ((SubscriptionAndProductsToInstantiateDto) subscriptionDtoCore).getProductToInstantiateDto()) {
                    boolean found = false;
                    for (ServiceInstance serviceInstance : services) {
                        if (checkIfSame(serviceInstance, productInstanceDto)) {
                            found = true;
                            updateIfNeeded(serviceInstance, productInstanceDto);
                            break;
                        }
                    }
                    if (!found) {
                        productsToInstantiate.add(productInstanceDto);
                    }
                }
                // instanciate products if service not exists
                if (!productsToInstantiate.isEmpty()) {
                    subscriptionApi.instanciateProduct(subscription.getCode(), productsToInstantiate);
                    // activate new instantiate services
                    subscriptionApi.activateSubscription(subscription.getCode(), new Date());
                }
            }
        }
        // Custom fields are set for every posted subscription only after all of them have been
        // created or updated, since setSubscriptionCustomFields throws on any subscription it
        // cannot find.
        setSubscriptionCustomFields(subscriptionDTOS, remainingDuration);

    }

    /**
     * Offer, billing cycle and user account of an existing subscription cannot change. They are
     * compared in that order, and the first mismatch throws before any product is touched.
     */
    private void checkImpossibleUpdates(Subscription subscription, SubscriptionDto subscriptionDtoCore) throws IngenicoBusinessException {
        if (!subscription.getOffer().getCode().equals(subscriptionDtoCore.getOfferTemplate()))
            throw new IngenicoBusinessException("Offer " + subscriptionDtoCore.getOfferTemplate() + " is different from subscription " + subscription.getOffer().getCode());
        if (!subscription.getBillingCycle().getCode().equals(subscriptionDtoCore.getBillingCycle()))
            throw new IngenicoBusinessException("BillingCycle " + subscriptionDtoCore.getBillingCycle() + " is different from subscription " + subscription.getBillingCycle().getCode());
        if (!subscription.getUserAccount().getCode().equals(subscriptionDtoCore.getUserAccount()))
            throw new IngenicoBusinessException("Subscription " + subscriptionDtoCore.getCode() + " is already attached to customer with code " + subscription.getUserAccount().getCode());

    }

    /**
     * A service instance matches a posted product only when the codes are equal and both sides
     * carry a COMMAND_POST attribute with equal string values. For example, code P1 with
     * COMMAND_POST X on both sides matches, while X against Y, or a COMMAND_POST missing on either
     * side, makes the product a new instance.
     */
    private boolean checkIfSame(ServiceInstance serviceInstance, ProductToInstantiateDto productInstanceDto) {
        if (!serviceInstance.getCode().equals(productInstanceDto.getProductCode()))
            return false;
        Optional<AttributeInstance> serviceAttributeInstance = serviceInstance.getAttributeInstances().stream().filter(ai -> ai.getAttribute().getCode().equals("COMMAND_POST")).findFirst();
        Optional<OrderAttributeDto> productAttributeInstance = productInstanceDto.getAttributeInstances().stream().filter(ai -> ai.getOrderAttributeCode().equals("COMMAND_POST")).findFirst();
        return serviceAttributeInstance.isPresent() && productAttributeInstance.isPresent() && serviceAttributeInstance.get().getStringValue().equals(productAttributeInstance.get().getStringValue());
    }

    /**
     * Applies three independent updates to a matched service instance: the HWCODE value, the
     * initial-quantity custom field with its revenue recognition, and a suspension driven by
     * REFUSE_STATUS.
     */
    private void updateIfNeeded(ServiceInstance serviceInstance, ProductToInstantiateDto productInstanceDto) {
        final String attributeCode = "HWCODE";
        // Both the posted product and the service instance must hold HWCODE and REFUSE_STATUS
        // attributes; Optional.get throws NoSuchElementException when one is absent.
        OrderAttributeDto orderAttributeDto = productInstanceDto.getAttributeInstances().stream().filter(code -> code.getOrderAttributeCode().equals(attributeCode)).findFirst().get();
        AttributeInstance attributeInstance = serviceInstance.getAttributeInstances().stream().filter(qt -> qt.getAttribute().getCode().equals(attributeCode)).findFirst().get();
        boolean update = serviceInstance.getCode().equals(productInstanceDto.getProductCode()) && !orderAttributeDto.getStringValue().equals(attributeInstance.getStringValue());
        // setting new attributeInstance for Hwcode
        if (update) {
            // The attribute instance is reloaded with its attribute, and the attribute itself is
            // loaded twice with different relations. The offer template attribute from the second
            // copy is set on the first copy, which is then attached to the instance, so the saved
            // entity carries both relations.
            attributeInstance = attributeInstanceService.findById(attributeInstance.getId(), List.of("attribute"));
            attributeInstance.setStringValue(orderAttributeDto.getStringValue());
            Attribute productVersionAttribute = attributeService.findById(attributeInstance.getAttribute().getId(), List.of("productVersionAttributes"));
            Attribute offerTemplateAttributeSource = attributeService.findById(attributeInstance.getAttribute().getId(), List.of("offerTemplateAttribute"));
            productVersionAttribute.setOfferTemplateAttribute(offerTemplateAttributeSource.getOfferTemplateAttribute());
            attributeInstance.setAttribute(productVersionAttribute);
            attributeInstanceService.update(attributeInstance);
        }
        // The old quantity is read before the custom field is overwritten because revenue
        // recognition receives it. For example, a stored 5 and a posted quantity of 7 pass 5 to
        // updateRevenueRecognition, then store 7 and save the instance.
        if (!customFieldInstanceService.getCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY").equals(productInstanceDto.getQuantity().longValue())) {
            Long longCFInitialQuantity = (Long) customFieldInstanceService.getCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY");
            recognizeRevenueService.updateRevenueRecognition(serviceInstance, productInstanceDto, longCFInitialQuantity);
            customFieldInstanceService.setCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY", productInstanceDto.getQuantity().longValue());
            serviceInstanceService.updateNoCheck(serviceInstance);
        }

        final String refuseStatusCode = "REFUSE_STATUS";
        OrderAttributeDto refuseOrderAttributeDto = productInstanceDto.getAttributeInstances().stream().filter(code -> code.getOrderAttributeCode().equals(refuseStatusCode)).findFirst().get();
        AttributeInstance refuseAttributeInstance = serviceInstance.getAttributeInstances().stream().filter(qt -> qt.getAttribute().getCode().equals(refuseStatusCode)).findFirst().get();


        // Suspension happens only for an ACTIVE instance with a non-empty posted REFUSE_STATUS; a
        // null or empty value, or an instance in any other status, leaves it as is. The instance
        // is reloaded with its charge instances and its subscription's user account before
        // serviceSuspension, which is dated now.
        if (InstanceStatusEnum.ACTIVE.equals(serviceInstance.getStatus()) &&
                refuseOrderAttributeDto.getStringValue() != null && !refuseOrderAttributeDto.getStringValue().isEmpty()) {
            refuseAttributeInstance.setStringValue(refuseOrderAttributeDto.getStringValue());
            serviceInstance = serviceInstanceService.findById(serviceInstance.getId(),
                    Arrays.asList("chargeInstances", "subscription", "subscription.userAccount"));
            serviceInstanceService.serviceSuspension(serviceInstance, new Date());
        }

    }

    /**
     * Loads the seller together with its trading country; a missing seller throws
     * EntityDoesNotExistsException.
     */
    public String getSellerCountryCode(String sellerCode) throws IngenicoBusinessException {
        Seller seller = sellerService.findByCode(sellerCode, List.of("tradingCountry"));
        if (seller == null) throw new EntityDoesNotExistsException(Seller.class, sellerCode);
        return seller.getTradingCountry().getCountryCode();
    }

    /**
     * Each subscription is found by the posted salesDoc value; a missing one is logged and throws,
     * which stops processing of the remaining subscriptions in the list.
     */
    public void setSubscriptionCustomFields(List<SubscriptionDTO> subscriptionDTOList, Integer remainingDuration) throws IngenicoBusinessException {
        for (SubscriptionDTO subscriptionDTO : subscriptionDTOList) {
            String code = subscriptionDTO.getSalesDoc();
            logger.log(Level.INFO, "Find Subscription by code: " + code);
            Subscription subscription = subscriptionService.findByCode(code, Arrays.asList("userAccount", "userAccount.billingAccount", "userAccount.billingAccount.customerAccount", "userAccount.billingAccount.customerAccount.paymentMethods"));
            if (!ObjectUtils.allNotNull(subscription)) {
                logger.log(Level.SEVERE, "Subscription not found with code: " + code);
                throw new IngenicoBusinessException("Subscription not found with code: " + code);
            }
            // On the first call for a subscription, CF_SUB_INITIALIZED is absent or not TRUE. The
            // initial fields, including the possibly null remaining duration, are then written
            // once, and the immutability checks below are skipped.
            if (!Boolean.TRUE.equals(customFieldInstanceService.getCFValue(subscription, "CF_SUB_INITIALIZED"))) {
                customFieldInstanceService.setCFValue(subscription, "CF_SUB_INITIALIZED", Boolean.TRUE);
                customFieldInstanceService.setCFValue(subscription, "CF_SUB_EXTERNAL_REFERENCE", subscriptionDTO.getExternalReference());
                customFieldInstanceService.setCFValue(subscription, "CF_SUB_TRACKER_NAME", subscriptionDTO.getTrackerName());
                customFieldInstanceService.setCFValue(subscription, "CF_CONTRACT_DURATION", subscriptionDTO.getContractDuration());
                customFieldInstanceService.setCFValue(subscription, "CF_REMAINING_DURATION", remainingDuration);
                customFieldInstanceService.setCFValue(subscription, "CF_SUB_CONTRACT_CODE", subscriptionDTO.getContractCode());
                this.subscriptionService.updateNoCheck(subscription);
                continue;
            }
            // On later calls, externalReference, trackerName and contractCode are fixed. A null
            // posted value is ignored, while a different value throws ActionForbiddenException: a
            // stored T1 with a posted T2 throws, and a posted null passes. Contract duration and
            // remaining duration are neither checked nor rewritten.
            if (subscriptionDTO.getExternalReference() != null && !subscriptionDTO.getExternalReference().equals(customFieldInstanceService.getCFValue(subscription, "CF_SUB_EXTERNAL_REFERENCE"))) {
                logger.log(Level.SEVERE, "Field externalReference can't be updated");
                throw new ActionForbiddenException("Field externalReference can't be updated");
            }
            if (subscriptionDTO.getTrackerName() != null && !subscriptionDTO.getTrackerName().equals(customFieldInstanceService.getCFValue(subscription, "CF_SUB_TRACKER_NAME"))) {
                logger.log(Level.SEVERE, "Field trackerName can't be updated");
                throw new ActionForbiddenException("Field trackerName can't be updated");
            }
            if (subscriptionDTO.getContractCode() != null && !subscriptionDTO.getContractCode().equals(customFieldInstanceService.getCFValue(subscription, "CF_SUB_CONTRACT_CODE"))) {
                logger.log(Level.SEVERE, "Field contractCode can't be updated");
                throw new ActionForbiddenException("Field contractCode can't be updated");
            }

        }
    }

    /**
     * Unlike the subscription fields, payer, bill-to and sold-to are overwritten on every call
     * with whatever the DTO holds. A missing billing account is logged and throws
     * EntityDoesNotExistsException.
     */
    public void setBillingAccountCustomFields(String code, AccountDTO accountDTO) throws IngenicoBusinessException {
        logger.log(Level.INFO, "Find billing account by code: " + code);
        BillingAccount billingAccount = this.billingAccountService.findByCode(code);
        if (!ObjectUtils.allNotNull(billingAccount)) {
            logger.log(Level.SEVERE, "Billing account not found with code: " + code);
            throw new EntityDoesNotExistsException(BillingAccount.class, code);
        }
        customFieldInstanceService.setCFValue(billingAccount, "CF_BA_PAYER", accountDTO.getPayer());
        customFieldInstanceService.setCFValue(billingAccount, "CF_BA_BILL_TO", accountDTO.getBillTo());
        customFieldInstanceService.setCFValue(billingAccount, "CF_BA_SOLD_TO", accountDTO.getSoldTo());
        this.billingAccountService.update(billingAccount);
    }

}
