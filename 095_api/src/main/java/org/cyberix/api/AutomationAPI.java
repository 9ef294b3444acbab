/*
 * Takes one automation account payload and, in its own transaction, creates or updates the account
 * hierarchy, then the subscriptions and their products, then the contracts, and finally sets
 * descriptions and the company flag through the automation service. The hierarchy step writes
 * billing account custom fields and commits before any subscription is looked up. A subscription
 * that is missing is created, given its products and activated. An existing one must keep its
 * offer, billing cycle and user account; each service instance in it is matched by product code
 * plus COMMAND_POST and updated in place, and requested products with no match are instantiated.
 * Custom fields on subscriptions and service instances are written last, after every subscription
 * in the payload has been processed.
 */
package org.cyberix.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.tika.utils.StringUtils;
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
import org.cyberix.dto.Constantes;
import org.cyberix.dto.automation.AccountDTO;
import org.cyberix.dto.automation.PriceCondDTO;
import org.cyberix.dto.automation.ServiceDTO;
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
import org.cyberix.service.billing.impl.UserAccountService;
import org.cyberix.service.contract.ContractIngService;
import org.cyberix.service.cpq.AttributeService;
import org.cyberix.service.cpq.order.CommercialOrderService;
import org.cyberix.service.recognizerevenue.RecognizeRevenueService;

@Stateless
public class AutomationAPI extends BaseApi {

	/**
	 * The Logger
	 */
	private static final Logger logger = Logger.getLogger(AutomationAPI.class.getName());

	@Inject
	private SubscriptionApi subscriptionApi;

	@Inject
	private AutomationService automationService;

	@Inject
	private AccountHierarchyApi accountHierarchyApi;

	@Inject
	private UserAccountService userAccountService;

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

	/**
	 * Passes null for both the subscription date and the remaining duration, so new subscriptions
	 * get a null subscription date and first-time initialization stores a null
	 * CF_REMAINING_DURATION.
	 */
	public void createOrUpdateAccountHierarchyAndSubscription(AccountDTO postData) throws IngenicoBusinessApiException {
		createOrUpdateAccountHierarchyAndSubscription(postData, null, null);
	}

	/**
	 * Runs in a new transaction, apart from the caller's. Contracts are created only after
	 * subscriptions succeed, so a rejected subscription update leaves contracts untouched.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void createOrUpdateAccountHierarchyAndSubscription(AccountDTO postData, Date subscriptionDate, Integer remainingDuration) throws IngenicoBusinessApiException {
		try {
			createOrUpdateAccountHierarchy(postData);
			createOrUpdateSubscriptions(postData, subscriptionDate, remainingDuration);
			createContractsIfNotExists(postData);
			automationService.setDescriptions(postData);
			automationService.setIsCompany(postData);
		} catch (IngenicoBusinessException e) {
			// Only IngenicoBusinessException is converted, and only its message is kept; other
			// exceptions propagate unchanged.
			throw new IngenicoBusinessApiException(e.getMessage());
		}
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	private void createContractsIfNotExists(AccountDTO postData) {
		// One contract request is built for every service of every subscription, keyed by the
		// subscription's contract code and the service's command post; createIfNotExist decides
		// whether anything is inserted, so repeated pairs in the payload are simply passed again.
		postData.getSubscriptions().forEach(
				subscriptionDTO -> subscriptionDTO.getServices().forEach(
						serviceDTO -> {
							ContractIngDTO contractIng = new ContractIngDTO();
							contractIng.setCode(subscriptionDTO.getContractCode());
							contractIng.setCommandPost(serviceDTO.getCommandPost());
							contractIngService.createIfNotExist(contractIng);
						}
				)
		);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	private void createOrUpdateAccountHierarchy(AccountDTO postData) throws IngenicoBusinessException {
		var accountHierarchyDto = AutomationMapper.accountDtoToHierarchyDto(postData);

		// The country code comes from the seller's trading country, not from the payload; an
		// unknown seller code throws here, before the hierarchy is written.
		var sellerCountryCode = getSellerCountryCode(accountHierarchyDto.getSellerCode());
		accountHierarchyDto.setCountryCode(sellerCountryCode);

		accountHierarchyApi.createOrUpdate(accountHierarchyDto);

		// The billing account is looked up with the customer code of the mapped hierarchy, so the
		// hierarchy must have created or kept a billing account under that same code.
		var billingAccountCode = accountHierarchyDto.getCustomerCode();
		setBillingAccountCustomFields(billingAccountCode, postData);
		// Commits after the billing account custom fields are set, so the hierarchy exists before
		// subscriptions try to attach to it.
		userAccountService.commit();
	}

	private Subscription subscribeAndInstantiateProducts(SubscriptionAndProductsToInstantiateDto postData) throws CyberixApiException, BusinessException {
		// The subscription must exist before automationService can attach the products from the
		// same DTO to it.
		var subscription = subscriptionApi.create(postData);
		automationService.instantiateProducts(subscription, postData);
		return subscription;
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	private void createOrUpdateSubscriptions(AccountDTO postData, Date subscriptionDate, Integer remainingDuration) throws IngenicoBusinessException {
		// Built from the payload and copied into each core DTO; checkImpossibleUpdates compares it
		// with the owner of an existing subscription.
		var userAccountCode = AutomationMapper.buildAccountCode(postData);

		List<SubscriptionDTO> subscriptionDTOS = postData.getSubscriptions();
		List<SubscriptionDto> subscriptionDtoCoreList = AutomationMapper.toSubscriptionsDtoCore(postData.getSubscriptions(), userAccountCode);

		for (var subscriptionDtoCore : subscriptionDtoCoreList) {
			// Offer and billing cycle are fetched because checkImpossibleUpdates reads their
			// codes.
			var subscription = subscriptionService.findByCode(subscriptionDtoCore.getCode(), Arrays.asList("serviceInstances", "offer", "billingCycle"));

			// create
			if (subscription == null) {
				// The subscription date is applied only on creation; existing subscriptions keep
				// theirs.
				subscriptionDtoCore.setSubscriptionDate(subscriptionDate);
				// The mapper's elements must be SubscriptionAndProductsToInstantiateDto instances,
				// or this cast throws ClassCastException.
				subscription = subscribeAndInstantiateProducts((SubscriptionAndProductsToInstantiateDto) subscriptionDtoCore);
				// New subscriptions are activated at the current time, not at the subscription
				// date.
				subscriptionApi.activateSubscription(subscription.getCode(), new Date());
			} else {

				// check impossible update
				checkImpossibleUpdates(subscription, subscriptionDtoCore);

				// We take the products to add that are not in the subscription
				List<ProductToInstantiateDto> productsToInstantiate = new ArrayList<>();

				// The named query loads attribute instances with the service instances, because
				// checkIfSame and updateIfNeeded read COMMAND_POST, HWCODE and REFUSE_STATUS from
				// them.
				List<ServiceInstance> services = serviceInstanceService.getEntityManager()
						.createNamedQuery("ServiceInstance.findBySubscriptionIdLoadAttributes", ServiceInstance.class)
						.setParameter("subscriptionId", subscription.getId())
						.getResultList();

				// Each requested product is matched against the existing instances; the first
				// match is updated and the search stops, and products with no match are collected.
				// Example: the subscription has product P with COMMAND_POST "A" and the request
				// has P/"A" and P/"B"; the first is updated and the second is instantiated.
				for (ProductToInstantiateDto productInstanceDto : ((SubscriptionAndProductsToInstantiateDto)subscriptionDtoCore).getProductToInstantiateDto()) {
					boolean found = false;
					for (ServiceInstance serviceInstance : services) {
						if (checkIfSame(serviceInstance, productInstanceDto)) {
							found = true;
							// Update if needed
							updateIfNeeded(serviceInstance, productInstanceDto);
							break;
						}
					}
					if (!found)
						productsToInstantiate.add(productInstanceDto);
				}
				// if found, then update serviceInstance
				// Otherwise add it

				if (!productsToInstantiate.isEmpty()) {
					// Activation is repeated only when new products were added; updates alone do
					// not reactivate.
					subscriptionApi.instanciateProduct(subscription.getCode(), productsToInstantiate);
					subscriptionApi.activateSubscription(subscription.getCode(), new Date());
				}
			}
		}
		// Runs for every subscription DTO, newly created or updated, using each DTO's salesDoc as
		// the lookup code.
		setSubscriptionCustomFields(subscriptionDTOS, remainingDuration);
	}

	/**
	 * Checks the offer, then the billing cycle, then the owning user account; the first mismatch
	 * throws and aborts the whole call, so an existing subscription can never be moved or
	 * re-offered from here.
	 */
	private void checkImpossibleUpdates(Subscription subscription, SubscriptionDto subscriptionDtoCore) throws IngenicoBusinessException {
		if (!subscription.getOffer().getCode().equals(subscriptionDtoCore.getOfferTemplate())) {
			throw new IngenicoBusinessException("Offer " + subscriptionDtoCore.getOfferTemplate() + " is different from subscription " + subscription.getOffer().getCode());
		} else if (!subscription.getBillingCycle().getCode().equals(subscriptionDtoCore.getBillingCycle())) {
			throw new IngenicoBusinessException("BillingCycle " + subscriptionDtoCore.getBillingCycle() + " is different from subscription " + subscription.getBillingCycle().getCode());
		} else if (!subscription.getUserAccount().getCode().equals(subscriptionDtoCore.getUserAccount())) {
			throw new IngenicoBusinessException("Subscription " + subscriptionDtoCore.getCode() + " is already attached to customer with code " + subscription.getUserAccount().getCode());
		}
	}

	/**
	 * Two items match only if the product codes are equal and both carry a COMMAND_POST with the
	 * same string value; if either side lacks COMMAND_POST they are treated as different, and the
	 * product is instantiated as new.
	 */
	private boolean checkIfSame(ServiceInstance serviceInstance, ProductToInstantiateDto productInstanceDto) {
		if (!serviceInstance.getCode().equals(productInstanceDto.getProductCode()))
			return false;
		Optional<AttributeInstance> serviceAttributeInstance = serviceInstance.getAttributeInstances().stream().filter(ai -> ai.getAttribute().getCode().equals("COMMAND_POST")).findFirst();
		Optional<OrderAttributeDto> productAttributeInstance = productInstanceDto.getAttributeInstances().stream().filter(ai -> ai.getOrderAttributeCode().equals("COMMAND_POST")).findFirst();
		return serviceAttributeInstance.isPresent() && productAttributeInstance.isPresent() && serviceAttributeInstance.get().getStringValue().equals(productAttributeInstance.get().getStringValue());
	}

	/**
	 * Runs three independent updates: the HWCODE value, the initial quantity with revenue
	 * recognition, and the refuse status. Both the request and the instance must carry HWCODE and
	 * REFUSE_STATUS attributes, otherwise get() throws NoSuchElementException.
	 */
	private void updateIfNeeded(ServiceInstance serviceInstance, ProductToInstantiateDto productInstanceDto) {
		String attributeCode = "HWCODE";
		var orderAttributeDto = productInstanceDto.getAttributeInstances().stream()
				.filter(code -> code.getOrderAttributeCode().equals(attributeCode))
				.findFirst().get();
		var attributeInstance = serviceInstance.getAttributeInstances().stream()
				.filter(qt -> qt.getAttribute().getCode().equals(attributeCode))
				.findFirst().get();

		// checkIfSame has already ensured the product codes are equal, so in practice only a
		// different HWCODE value triggers the update.
		boolean update = serviceInstance.getCode().equals(productInstanceDto.getProductCode()) && !orderAttributeDto.getStringValue().equals(attributeInstance.getStringValue());
		if (update) {
			// Reloads the instance with its attribute, then swaps in an attribute loaded with
			// productVersionAttributes, onto which the offerTemplateAttribute from a second load
			// is copied, so both associations are populated on the attribute before the update.
			attributeInstance = attributeInstanceService.findById(attributeInstance.getId(), List.of("attribute"));
			attributeInstance.setStringValue(orderAttributeDto.getStringValue());

			Attribute productVersionAttribute = attributeService.findById(attributeInstance.getAttribute().getId(), List.of("productVersionAttributes"));
			Attribute offerTemplateAttribute = attributeService.findById(attributeInstance.getAttribute().getId(), List.of("offerTemplateAttribute"));

			productVersionAttribute.setOfferTemplateAttribute(offerTemplateAttribute.getOfferTemplateAttribute());
			attributeInstance.setAttribute(productVersionAttribute);

			attributeInstanceService.update(attributeInstance);
		}

		// Compares the stored CF_SI_INITIAL_QUANTITY with the requested quantity as a long.
		// Example: stored 5, requested 7; revenue recognition is updated with the old value 5,
		// then the custom field becomes 7.
		if (!(customFieldInstanceService.getCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY")).equals(productInstanceDto.getQuantity().longValue())) {
			//Update CF_SI_INITIAL_QUANTITY and the revenue recognition
			Long longCFInitialQuantity = (Long) customFieldInstanceService.getCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY");
			// Must run before setCFValue below, because it receives the old quantity read just
			// above.
			recognizeRevenueService.updateRevenueRecognition(serviceInstance, productInstanceDto, longCFInitialQuantity);

			customFieldInstanceService.setCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY", productInstanceDto.getQuantity().longValue());
			serviceInstanceService.updateNoCheck(serviceInstance);
		}

		//save payload and update status ServiceInstance
		String refuseStatusCode = "REFUSE_STATUS";
		var refuseStatusAttributeDto = productInstanceDto.getAttributeInstances().stream()
				.filter(code -> code.getOrderAttributeCode().equals(refuseStatusCode))
				.findFirst().get();
		var refuseStatusAttributeInstance = serviceInstance.getAttributeInstances().stream()
				.filter(qt -> qt.getAttribute().getCode().equals(refuseStatusCode))
				.findFirst().get();

		// Only an ACTIVE instance whose request carries a non-empty REFUSE_STATUS is suspended.
		// The value is copied onto the attribute first, then the instance is reloaded with
		// charges, subscription and user account, which the suspension uses, and it is suspended
		// at the current date.
		if (InstanceStatusEnum.ACTIVE.equals(serviceInstance.getStatus())
				&& refuseStatusAttributeDto.getStringValue() != null && !refuseStatusAttributeDto.getStringValue().isEmpty()) {

			// update refuse-status attributeInstance
			refuseStatusAttributeInstance.setStringValue(refuseStatusAttributeDto.getStringValue());

			// get serviceInstance again with its charges and subscription
			serviceInstance = serviceInstanceService.findById(serviceInstance.getId(), Arrays.asList("chargeInstances","subscription","subscription.userAccount"));

			// suspended serviceInstance
			serviceInstanceService.serviceSuspension(serviceInstance, new Date());
		}
	}

	/**
	 * Get the country code of the seller
	 *
	 * @param sellerCode
	 * @return
	 * @throws EntityDoesNotExistsException
	 */
	public String getSellerCountryCode(String sellerCode) throws IngenicoBusinessException {
		Seller seller = sellerService.findByCode(sellerCode, List.of("tradingCountry"));
		if (seller == null) {
			throw new EntityDoesNotExistsException(Seller.class, sellerCode);
		}
		// The country code is read through the trading country that findByCode fetched above.
		return seller.getTradingCountry().getCountryCode();
	}

	public void setSubscriptionCustomFields(List<SubscriptionDTO> subscriptionDTOList, Integer remainingDuration) throws IngenicoBusinessException {
		// Recherche la subscription concernée par son code
		for (SubscriptionDTO subscriptionDTO : subscriptionDTOList) {
			// Looked up by salesDoc, not by the code the mapper gave the subscription, so the two
			// must resolve to the same subscription.
			String code = subscriptionDTO.getSalesDoc();
			logger.log(Level.INFO, "Find Subscription by code: " + code);
			Subscription subscription = subscriptionService.findByCode(code, Arrays.asList("userAccount", "userAccount.billingAccount", "userAccount.billingAccount.customerAccount", "userAccount.billingAccount.customerAccount.paymentMethods"));
			// With a single argument, allNotNull is only a null check on the subscription.
			if (!ObjectUtils.allNotNull(subscription)) {
				logger.log(Level.SEVERE, "Subscription not found with code: " + code);
				throw new IngenicoBusinessException("Subscription not found with code: " + code);
			} else {
				// Si la subscription n'a jamais été initialisée, alors les value de CF
				// obligatoires sont setées

				if (!Boolean.TRUE.equals(customFieldInstanceService.getCFValue(subscription, "CF_SUB_INITIALIZED"))) {
					customFieldInstanceService.setCFValue(subscription, "CF_SUB_INITIALIZED", true);
					customFieldInstanceService.setCFValue(subscription, "CF_SUB_EXTERNAL_REFERENCE", StringUtils.isBlank(subscriptionDTO.getExternalReference()) ? ("") : subscriptionDTO.getExternalReference());
					customFieldInstanceService.setCFValue(subscription, "CF_SUB_TRACKER_NAME", subscriptionDTO.getTrackerName());
					customFieldInstanceService.setCFValue(subscription, "CF_CONTRACT_DURATION", subscriptionDTO.getContractDuration());
					customFieldInstanceService.setCFValue(subscription, "CF_REMAINING_DURATION", remainingDuration);
					customFieldInstanceService.setCFValue(subscription, "CF_SUB_CONTRACT_CODE", subscriptionDTO.getContractCode());
				} else {
					// Si la subscription a déjà été initialisée, et qu'on reçoit une
					// externalReference
					// Non null et différente alors cela ne fonctionne pas.
					log.debug("{} {} {}", subscription, subscriptionDTO.getExternalReference(), customFieldInstanceService.getCFValue(subscription, "CF_SUB_EXTERNAL_REFERENCE"));
					// After initialization, externalReference, trackerName and contractCode may be
					// sent again only as null or with the stored value; any other value throws
					// ActionForbiddenException. Example: stored "" and incoming "X" throws, while
					// a null is ignored.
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

				// Set des autres CF qui peuvent être modifiés.
				if (subscriptionDTO.getPoNumber() != null) {
					customFieldInstanceService.setCFValue(subscription, "CF_SUB_PONUMBER", subscriptionDTO.getPoNumber());
				}

				if (subscriptionDTO.getInvoiceSplit() != null) {
					customFieldInstanceService.setCFValue(subscription, "CF_SUB_INVOICE_SPLIT", subscriptionDTO.getInvoiceSplit());
				}

				if (subscriptionDTO.getAnnualRate() != null) {
					customFieldInstanceService.setCFValue(subscription, "CF_SUB_ANNUAL_RATE", subscriptionDTO.getAnnualRate());
				}

				// The subscription is saved before its service instances are updated, so an error
				// on a service instance comes after this save.
				subscriptionService.updateNoCheck(subscription);

				// Set the service instances custom fields
				setServiceInstanceCustomFields(subscriptionDTO, subscription);
			}
		}
	}

	/**
	 * Every service in the DTO must match one of the subscription's instances by product code and
	 * COMMAND_POST value; the first service with no match throws EntityDoesNotExistsException and
	 * stops the remaining services and subscriptions.
	 */
	private void setServiceInstanceCustomFields(SubscriptionDTO subscriptionDTO, Subscription subscription) {
		for (ServiceDTO serviceInstanceDTO : subscriptionDTO.getServices()) {
			String productType = serviceInstanceDTO.getProduct();
			String commandPostValue = serviceInstanceDTO.getCommandPost();

			ServiceInstance serviceInstance = subscription.getServiceInstances().stream()
					.filter(si -> si.getCode().equals(productType))
					.filter(si -> si.getAttributeInstances().stream()
							.anyMatch(attr -> attr.getAttribute().getCode().equals("COMMAND_POST")
									&& attr.getStringValue().equals(commandPostValue)))
					.findFirst()
					.orElse(null);

			if (serviceInstance != null) {
				// These three fields are overwritten on every call, null values included.
				customFieldInstanceService.setCFValue(serviceInstance, "CF_SI_IS_SELF_DECLARATION", serviceInstanceDTO.getIsSelfdeclaration());
				customFieldInstanceService.setCFValue(serviceInstance, "CF_SI_SALES_PRICE_HW", serviceInstanceDTO.getSalesPriceHW());
				customFieldInstanceService.setCFValue(serviceInstance, "CF_SI_CURRENCY_SALES_PRICE_HW", serviceInstanceDTO.getCurrencySalesPriceHW());
				setPriceCondCustomFieldsOnServiceInstance(serviceInstanceDTO, serviceInstance);
				serviceInstanceService.updateNoCheck(serviceInstance);
			} else {
				String errorMessage = "ServiceInstance not found with product type = " + productType + " and COMMAND_POST = " + commandPostValue;
				logger.log(Level.SEVERE, errorMessage);
				throw new EntityDoesNotExistsException(errorMessage);
			}
		}
	}

	/**
	 * The price condition matrix is written once only; if the instance already has a value, it is
	 * left as it is, even when the payload differs.
	 */
	private void setPriceCondCustomFieldsOnServiceInstance(ServiceDTO serviceInstanceDTO, ServiceInstance serviceInstance) {
		String cfSiPriceCondMatrix = "CF_SI_PRICE_COND_MATRIX";
		if (customFieldInstanceService.getCFValue(serviceInstance, cfSiPriceCondMatrix) != null){
			return;
		}

		Map<String, String> priceCondMap = new HashMap<>();
		// Maps each condition name to "price|currency"; for example, price 10 with currency "EUR"
		// gives "10|EUR". A repeated name keeps the last entry.
		for (PriceCondDTO priceCondDTO : serviceInstanceDTO.getPriceCond()) {
			String priceString = priceCondDTO.getPrice() + "|" + priceCondDTO.getCurrencyServices();
			priceCondMap.put(priceCondDTO.getName(), priceString);
		}
		customFieldInstanceService.setCFValue(serviceInstance, cfSiPriceCondMatrix, priceCondMap);
	}

	/**
	 * Payer, bill-to, sold-to and company code are always overwritten, null included; vendor and
	 * vendor description are written only when non-null. An unknown code throws
	 * EntityDoesNotExistsException.
	 */
	public void setBillingAccountCustomFields(String code, AccountDTO accountDTO) throws IngenicoBusinessException {
		logger.log(Level.INFO, "Find billing account by code: " + code);
		BillingAccount billingAccount = billingAccountService.findByCode(code);
		if (!ObjectUtils.allNotNull(billingAccount)) {
			logger.log(Level.SEVERE, "Billing account not found with code: " + code);
			throw new EntityDoesNotExistsException(BillingAccount.class, code);
		} else {
			customFieldInstanceService.setCFValue(billingAccount, Constantes.CF_BA.CF_BA_PAYER.toString(), accountDTO.getPayer());
			customFieldInstanceService.setCFValue(billingAccount, Constantes.CF_BA.CF_BA_BILL_TO.toString(), accountDTO.getBillTo());
			customFieldInstanceService.setCFValue(billingAccount, Constantes.CF_BA.CF_BA_SOLD_TO.toString(), accountDTO.getSoldTo());
			customFieldInstanceService.setCFValue(billingAccount, Constantes.CF_BA.CF_BA_COMPANY_CODE.toString(), accountDTO.getCompanyCode());
			if (accountDTO.getVendor() != null) customFieldInstanceService.setCFValue(billingAccount, Constantes.CF_BA.CF_BA_VENDOR.toString(), accountDTO.getVendor());
			if (accountDTO.getDescriptionVendor() != null) customFieldInstanceService.setCFValue(billingAccount, Constantes.CF_BA.CF_BA_DESCRIPTION_VENDOR.toString(), accountDTO.getDescriptionVendor());
			// The invoice split comes from the last subscription whose offer is in TAAS_OFFERS,
			// since reduce keeps the second element. Example: TAAS with "Y", then a non-TAAS one,
			// then TAAS with "N" gives "N". If no subscription matches, or the last match's split
			// is null, the field is left unchanged.
			accountDTO.getSubscriptions().stream()
					.filter(sub -> Constantes.TAAS_OFFERS.contains(sub.getOffer()))
					.reduce((first, second) -> second)
					.map(SubscriptionDTO::getInvoiceSplit)
					.ifPresent(invoiceSplit -> customFieldInstanceService.setCFValue(billingAccount, Constantes.CF_BA.CF_BA_INVOICE_SPLIT.toString(), invoiceSplit));
			billingAccountService.update(billingAccount);
		}
	}

}
