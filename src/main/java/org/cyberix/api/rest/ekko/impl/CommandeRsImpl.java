/*
 * Receives external orders and keeps one subscription per order number, storing each order line's
 * amounts and label in subscription custom fields. When a subscription with that code already
 * exists, it is rewritten through the same path: its active services are terminated, its wallet
 * operations are cancelled, and each of its UPF and REC invoices gets an adjustment invoice that
 * is matched against it. New services are then activated and one-shot charges applied. Separate
 * calls add charges to an existing subscription and switch every subscription of a customer
 * between two billing cycles. Public methods report failures through the returned ActionStatus
 * instead of throwing.
 */
package org.cyberix.api.rest.ekko.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.NoAllOperationUnmatchedException;
import org.cyberix.admin.exception.UnbalanceAmountException;
import org.cyberix.api.billing.SubscriptionApi;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.dto.CustomFieldDto;
import org.cyberix.api.dto.CustomFieldValueDto;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.api.dto.account.ApplyOneShotChargeInstanceRequestDto;
import org.cyberix.api.dto.billing.ActivateServicesRequestDto;
import org.cyberix.api.dto.billing.ServiceToActivateDto;
import org.cyberix.api.dto.billing.ServicesToActivateDto;
import org.cyberix.api.dto.billing.SubscriptionDto;
import org.cyberix.api.dto.billing.TerminateSubscriptionServicesRequestDto;
import org.cyberix.api.dto.invoice.CreateInvoiceResponseDto;
import org.cyberix.api.dto.invoice.InvoiceDto;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.api.invoice.InvoiceApi;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.ekko.CommandeRs;
import org.cyberix.api.rest.impl.BaseRs;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.ekko.api.dto.ApplyChargesEkkoDto;
import org.cyberix.ekko.api.dto.InvoicingEkkoDto;
import org.cyberix.ekko.api.dto.LineOrderEkkoDto;
import org.cyberix.ekko.api.dto.OrderEkkoDto;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.InstanceStatusEnum;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceModeEnum;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.MatchingAmount;
import org.cyberix.model.payments.MatchingStatusEnum;
import org.cyberix.model.payments.MatchingTypeEnum;
import org.cyberix.model.payments.Payment;
import org.cyberix.model.payments.PaymentMethodEnum;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.model.payments.Refund;
import org.cyberix.service.billing.impl.BillingCycleService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.billing.impl.UserAccountService;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.payments.impl.CustomerAccountService;
import org.cyberix.service.payments.impl.MatchingCodeService;
import org.cyberix.service.payments.impl.RecordedInvoiceService;

/**
 * Request-scoped REST resource whose calls pass through WsRestApiInterceptor; every collaborator
 * is container-injected.
 */
@RequestScoped
@Interceptors(WsRestApiInterceptor.class)
public class CommandeRsImpl extends BaseRs implements CommandeRs {

	@Inject
	private UserAccountService userAccountService;
	@Inject
	private SubscriptionService subscriptionService;
	@Inject
	private CustomerAccountService customerAccountService;
	@Inject
	private SubscriptionApi subscriptionApi;
	@Inject
	private BillingCycleService billingCycleService;
	@Inject
	private WalletOperationService walletOperationService;
	@Inject
	private ParamBeanFactory paramBeanFactory;
	@Inject
	private InvoiceApi invoiceApi;
	@Inject
	private InvoiceService invoiceService;
	@Inject
	private MatchingCodeService matchingCodeService;
	@Inject
	private RecordedInvoiceService recordedInvoiceService;

	
	/**
	 * Holds a map keyed by charge code plus "_HT", "_T" and "_TTC", with amounts without tax, tax
	 * and with tax.
	 */
	private static final String CF_SUB_PRICES = "CF_SUB_PRICES";
	private static final String CF_SUB_PAY_METHOD = "CF_SUB_PAY_METHOD";
	/**
	 * Holds a map from charge code to the line label.
	 */
	private static final String CF_SUB_LABELS = "CF_SUB_LABELS";
	private static final String CF_SUB_DATE_INSTALL = "CF_SUB_DATE_INSTALL";
	/**
	 * Billing cycle set by enableInvoicing. The cycle given to new subscriptions comes from the
	 * ekko.billingCycle property, not from this constant.
	 */
	private static final String BC_INVOICING = "MENSUEL";
	/**
	 * Billing cycle set by disableInvoicing.
	 */
	private static final String BC_NO_INVOICING = "NO_INVOICING";
	/**
	 * Termination reason code sent when the services of a replaced subscription are terminated.
	 */
	private static final String TR_SIMPLE = "SIMPLE_REASON";
	
	
	/**
	 * The user account must exist before any subscription work. The customer account is looked up
	 * with the same code once that work is done.
	 */
	@Override
	public ActionStatus process(OrderEkkoDto orderEkkoDto) {
		ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
		try {
			log.info("OrderEkkoDto :"+orderEkkoDto);
			// check if customer is created
			UserAccount userAccount = userAccountService.findByCode(orderEkkoDto.getCustomerCode());
			if (userAccount == null) {
				throw new EntityDoesNotExistsException(UserAccount.class, orderEkkoDto.getCustomerCode());
			}
			// Service instances and the user account are fetched with the subscription because the
			// replacement path iterates the instances and reads the user account's billing
			// account.
			Subscription subscription = subscriptionService.findByCode(orderEkkoDto.getOrderNumber(), Arrays.asList("serviceInstances", "userAccount"));
			if (subscription == null) {
				// create subscription
				createSubscription(orderEkkoDto);
			} else {
				// replace subscription
				updateSubscription(orderEkkoDto, subscription);
			}

			CustomerAccount ca = customerAccountService.findByCode(orderEkkoDto.getCustomerCode());
			if (ca == null) {
				throw new EntityDoesNotExistsException(CustomerAccount.class, orderEkkoDto.getCustomerCode());
			}
			
			// card payments are excluded from payment collection
			if (PaymentMethodEnum.CARD == orderEkkoDto.getPaymentMethod()) {
				ca.setExcludedFromPayment(true);
				customerAccountService.updateNoCheck(ca);
			} else if (ca.isExcludedFromPayment()){
				ca.setExcludedFromPayment(false);
				customerAccountService.updateNoCheck(ca);
			}
		} catch (Exception e) {
			// Turns the exception into a failed status on result, so the caller always gets an
			// ActionStatus.
			processException(e, result);
		}

		return result;
	}

	/**
	 * Both wrappers delegate to the same routine. A null subscription selects the creation path.
	 */
	private void updateSubscription(OrderEkkoDto orderEkkoDto, Subscription subscription) throws BusinessException {

		createOrUpdateSubscription(orderEkkoDto, subscription);
	}

	private void createSubscription(OrderEkkoDto orderEkkoDto) throws BusinessException {

		createOrUpdateSubscription(orderEkkoDto, null);
	}
	
	/**
	 * Order of steps: create or update the subscription with custom fields, clean up the replaced
	 * version if there is one, activate the services, then apply the one-shot charges, which need
	 * the activated subscription. Any exception is rethrown as BusinessException.
	 */
	private void createOrUpdateSubscription(OrderEkkoDto orderEkkoDto, Subscription subscriptionToReplace) throws BusinessException {

		try {

			SubscriptionDto subscriptionDto = new SubscriptionDto();
			subscriptionDto.setCode(orderEkkoDto.getOrderNumber());
			subscriptionDto.setUserAccount(orderEkkoDto.getCustomerCode());
			// Billing cycle, seller and offer come from configuration, with built-in defaults when
			// a property is absent.
			subscriptionDto.setBillingCycle(paramBeanFactory.getInstance().getProperty("ekko.billingCycle","MENSUEL"));
			subscriptionDto.setSeller(paramBeanFactory.getInstance().getProperty("ekko.sellerCode","EKKO"));
			subscriptionDto.setOfferTemplate(paramBeanFactory.getInstance().getProperty("ekko.offerCode","OF_EKKO"));
			subscriptionDto.setSubscriptionDate(orderEkkoDto.getSubscriptionDate());


			// amounts management
			List<CustomFieldDto> listCf = (orderEkkoDto.getCustomFields() == null ? null : orderEkkoDto.getCustomFields().getCustomField());
			if (listCf == null) {
				listCf = new ArrayList<CustomFieldDto>();
			}
			LinkedHashMap<String, CustomFieldValueDto> mapPricesValue = new LinkedHashMap<>();
			LinkedHashMap<String, CustomFieldValueDto> mapLabelsValue = new LinkedHashMap<>();
			List<String> listChargeToApply=new ArrayList<String>();
			boolean srvRemiseToActivate=false;
			// prices processing
			for (LineOrderEkkoDto lineDto : orderEkkoDto.getLines()) {
				// This charge code switches on activation of the discount service further down.
				if("CH_REC_EKKO_ABO_REM".equals(lineDto.getChargeCode())){
					srvRemiseToActivate=true;
				}
				// Codes starting with CH_OS are applied as one-shot charges after activation. A
				// charge code repeated on two lines is applied twice.
				if(lineDto.getChargeCode().startsWith("CH_OS")){
					listChargeToApply.add(lineDto.getChargeCode());
				}
				// HT
				CustomFieldValueDto valPriceHT = new CustomFieldValueDto();
				valPriceHT.setValue(lineDto.getAmountWithoutTax());
				mapPricesValue.put(lineDto.getChargeCode() + "_HT", valPriceHT);
				// T
				CustomFieldValueDto valPriceTax = new CustomFieldValueDto();
				valPriceTax.setValue(lineDto.getAmountTax());
				mapPricesValue.put(lineDto.getChargeCode() + "_T", valPriceTax);
				// TTC
				CustomFieldValueDto valPriceTTC = new CustomFieldValueDto();
				valPriceTTC.setValue(lineDto.getAmountWithTax());
				mapPricesValue.put(lineDto.getChargeCode() + "_TTC", valPriceTTC);
				// libells
				CustomFieldValueDto valLabel = new CustomFieldValueDto();
				valLabel.setValue(lineDto.getLabel());
				mapLabelsValue.put(lineDto.getChargeCode(), valLabel);
			}
			
			CustomFieldsDto customFieldsDto = new CustomFieldsDto();
			// Tarifications
			CustomFieldDto cfPricesDto = new CustomFieldDto();
			cfPricesDto.setCode(CF_SUB_PRICES);
			cfPricesDto.setMapValue(mapPricesValue);
			listCf.add(cfPricesDto);
			// Intitule
			CustomFieldDto cfLabelsDto = new CustomFieldDto();
			cfLabelsDto.setCode(CF_SUB_LABELS);
			cfLabelsDto.setMapValue(mapLabelsValue);
			listCf.add(cfLabelsDto);
			// date installation
			CustomFieldDto cfDateInstallDto = new CustomFieldDto();
			cfDateInstallDto.setCode(CF_SUB_DATE_INSTALL);
			cfDateInstallDto.setDateValue(orderEkkoDto.getInstallationDate());
			listCf.add(cfDateInstallDto);
			// payment method
			CustomFieldDto cfpayMethodDto = new CustomFieldDto();
			cfpayMethodDto.setCode(CF_SUB_PAY_METHOD);
			// A null payment method makes name() throw, which the catch below turns into a
			// BusinessException.
			cfpayMethodDto.setStringValue(orderEkkoDto.getPaymentMethod().name());
			listCf.add(cfpayMethodDto);
			
			customFieldsDto.setCustomField(listCf);

			subscriptionDto.setCustomFields(customFieldsDto);
			log.info("subscriptionDto.getCustomFields().getCustomField()"+
			((subscriptionDto.getCustomFields()==null)?null:subscriptionDto.getCustomFields().getCustomField())
			)
			;
			// Keyed on the order number, so an existing subscription is updated instead of
			// duplicated.
			subscriptionApi.createOrUpdate(subscriptionDto);

			// on clot l'ancienne versions
			if (subscriptionToReplace != null) {

				TerminateSubscriptionServicesRequestDto terminateSubscriptionServicesRequestDto = new TerminateSubscriptionServicesRequestDto();
				terminateSubscriptionServicesRequestDto.setSubscriptionCode(subscriptionToReplace.getCode());
				terminateSubscriptionServicesRequestDto.setTerminationReason(TR_SIMPLE);
				terminateSubscriptionServicesRequestDto.setTerminationDate(new Date());
				List<Long> serviceIds = new ArrayList<>();
				List<ServiceInstance> serviceInstances = subscriptionToReplace.getServiceInstances();
				// Only instances in ACTIVE status are sent for termination. The request is skipped
				// entirely when none are active.
				for (ServiceInstance serviceInstance : serviceInstances) {
					
					log.info("serviceInstance.code:{} serviceInstance.id:{} serviceInstance.status:{}",serviceInstance.getCode(),serviceInstance.getId(),serviceInstance.getStatus());
					
						if (serviceInstance.getStatus() == InstanceStatusEnum.ACTIVE) {

							serviceIds.add(serviceInstance.getId());
					}
				}
				log.info("serviceIds to terminate:{}",serviceIds);
				terminateSubscriptionServicesRequestDto.setServiceIds(serviceIds);
				if(!serviceIds.isEmpty()){
					subscriptionApi.terminateServices(terminateSubscriptionServicesRequestDto);
				}
				// cancel open WO
				String queryOpenWos = "select wo.id from WalletOperation wo where wo.subscription.id="	+ subscriptionToReplace.getId();
				@SuppressWarnings("unchecked")
				List<Long> openWosIds = ( List<Long> )walletOperationService.executeSelectQuery(queryOpenWos,	null);
					log.info("cancelWalletOperations:"+openWosIds.size());
	
					walletOperationService.cancelWalletOperations(openWosIds);

				BillingAccount billingAccount = subscriptionToReplace.getUserAccount().getBillingAccount();

				// Selects the subscription's UPF and REC invoices that belong to the billing
				// account of its user account.
				@SuppressWarnings("unchecked")
				List<Invoice> invoices = (List<Invoice>) invoiceService.executeSelectQuery("select inv from Invoice inv where inv.subscription.id ="
						+ subscriptionToReplace.getId()+" and inv.invoiceType.code in ('UPF','REC')"+ " and inv.billingAccount.id=" + billingAccount.getId(), null);
				for (Invoice invoice : invoices) {
					// Reloaded with recordedInvoice fetched, because its matching status and id
					// are read right after.
					invoice =invoiceService.findById(invoice.getId(), Arrays.asList("recordedInvoice"));

					// Creates an adjustment invoice for the same amounts and returns the id of the
					// adjustment's recorded invoice.
					Long aoAdjId = createAvoir(invoice);
						// An open original is matched directly. Otherwise its existing matching is
						// first undone through unmatchingByAOid, and then it is matched with the
						// adjustment. In both branches the user account code is passed as the
						// account code.
						if(invoice.getRecordedInvoice().getMatchingStatus()==MatchingStatusEnum.O){
							matching(aoAdjId, invoice.getRecordedInvoice().getId(), subscriptionToReplace.getUserAccount().getCode());
						}else{
							matchingCodeService.unmatchingByAOid(invoice.getRecordedInvoice().getId());
							matching(aoAdjId, invoice.getRecordedInvoice().getId(), subscriptionToReplace.getUserAccount().getCode());
						}
				}

			}

			// prepare activation
			ActivateServicesRequestDto activateServicesRequestDto = new ActivateServicesRequestDto();
			activateServicesRequestDto.setSubscription(subscriptionDto.getCode());
			ServicesToActivateDto servicesToActivateDto = new ServicesToActivateDto();
			ServiceToActivateDto serviceAboToActivateDto = new ServiceToActivateDto();
			ServiceToActivateDto serviceRemToActivateDto = new ServiceToActivateDto();
			List<ServiceToActivateDto> listServiceToActivateDto = new ArrayList<>();
			serviceAboToActivateDto.setCode(paramBeanFactory.getInstance().getProperty("ekko.serviceAboCode","SE_EKKO_ABO"));
			serviceAboToActivateDto.setQuantity(BigDecimal.ONE);
			serviceAboToActivateDto.setSubscriptionDate(subscriptionDto.getSubscriptionDate());
			if(srvRemiseToActivate){
				serviceRemToActivateDto.setCode(paramBeanFactory.getInstance().getProperty("ekko.serviceRemCode","SE_EKKO_ABO_REM"));
				serviceRemToActivateDto.setQuantity(BigDecimal.ONE);
				serviceRemToActivateDto.setSubscriptionDate(subscriptionDto.getSubscriptionDate());
				listServiceToActivateDto.add(serviceRemToActivateDto);
			}
			listServiceToActivateDto.add(serviceAboToActivateDto);
			servicesToActivateDto.setService(listServiceToActivateDto);
			activateServicesRequestDto.setServicesToActivateDto(servicesToActivateDto);

			subscriptionApi.activateServices(activateServicesRequestDto);
			// apply one shot charges
			for (String chargeCode : listChargeToApply) {
				ApplyOneShotChargeInstanceRequestDto applyOneShotChargeInstanceRequestDto =new ApplyOneShotChargeInstanceRequestDto();
				applyOneShotChargeInstanceRequestDto.setOneShotCharge(chargeCode);
				applyOneShotChargeInstanceRequestDto.setSubscription(subscriptionDto.getCode());
				applyOneShotChargeInstanceRequestDto.setOperationDate(orderEkkoDto.getSubscriptionDate());
				subscriptionApi.applyOneShotChargeInstance(applyOneShotChargeInstanceRequestDto);
			}


		} catch (Exception e) {
			// Only the message of the caught exception is carried into the new BusinessException.
			e.printStackTrace();
				throw new BusinessException(e.getMessage());
		}
	}
	/**
	 * Reloads the recorded invoice with its matching amounts. For statuses other than L and P it
	 * returns false without looking at them. Otherwise it walks every amount of the first matching
	 * code and returns true at the first qualifying operation. An empty matching list makes get(0)
	 * throw.
	 */
	private boolean isMatchedWithPayment(RecordedInvoice recordedInvoice){
		recordedInvoice=recordedInvoiceService.findById(recordedInvoice.getId(), Arrays.asList("matchingAmounts"));
		if(recordedInvoice.getMatchingStatus()==MatchingStatusEnum.L||recordedInvoice.getMatchingStatus()==MatchingStatusEnum.P){
			List<MatchingAmount> matchingAmounts =recordedInvoice.getMatchingAmounts();
			log.trace("matchingAmounts:"+matchingAmounts);
			for (MatchingAmount ma : recordedInvoice.getMatchingAmounts().get(0).getMatchingCode().getMatchingAmounts()) {
				log.trace("ma.getAccountOperation() id:{} , occ code:{}",ma.getAccountOperation().toString(),ma.getAccountOperation().getCode());
				// refunds are skipped, any other operation counts as a match
				if(ma.getAccountOperation() instanceof Payment||!(ma.getAccountOperation() instanceof Refund)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds the adjustment from the original's DTO. Clearing the id and number makes
	 * invoiceApi.create issue a new invoice, dated now, of type ADJ, linked to the original and
	 * carrying its three amounts.
	 */
	private Long createAvoir(Invoice invoice) throws BusinessException {

		try {
			InvoiceDto invoiceDto = invoiceApi.find(invoice.getId(), null, null, true);
			invoiceDto.setInvoiceType("ADJ");
			invoiceDto.setInvoiceId(null);
			invoiceDto.setInvoiceNumber(null);
			invoiceDto.setInvoiceDate(new Date());
			invoiceDto.setInvoiceMode(InvoiceModeEnum.DETAILLED);
			invoiceDto.getListInvoiceIdToLink().add(invoice.getId());
			invoiceDto.setAmountWithTax(invoice.getAmountWithTax());
			invoiceDto.setAmountTax(invoice.getAmountTax());
			invoiceDto.setAmountWithoutTax(invoice.getAmountWithoutTax());
			
			CreateInvoiceResponseDto result = invoiceApi.create(invoiceDto);
			// The created invoice is reloaded so the amount with tax and the subscription can be
			// set on the entity, and a recorded invoice can be generated for it.
			Invoice adjInvoice = invoiceService.findById(result.getInvoiceId(), Arrays.asList("invoiceType", "orders", "billingAccount"));
			adjInvoice.setAmountWithTax(invoice.getAmountWithTax());
			adjInvoice.setSubscription(invoice.getSubscription());
			invoiceService.updateNoCheck(adjInvoice);
			recordedInvoiceService.generateRecordedInvoice(adjInvoice);
            BigDecimal balance = BigDecimal.ZERO;
            // By default the balance is limited to the invoice date, and litigation is excluded.
            boolean isBalanceDue = ParamBean.getInstance().getPropertyAsBoolean("invoice.balance.limitByDueDate", true);
            boolean isBalanceLitigation = ParamBean.getInstance().getPropertyAsBoolean("invoice.balance.includeLitigation", false);

            if (isBalanceLitigation) {
                balance = customerAccountService.customerAccountBalanceDue(adjInvoice.getBillingAccount().getCustomerAccount(), isBalanceDue ? adjInvoice.getInvoiceDate() : null);
            } else {
                balance = customerAccountService.customerAccountBalanceDueWithoutLitigation(adjInvoice.getBillingAccount().getCustomerAccount(),
                    isBalanceDue ? adjInvoice.getInvoiceDate() : null);
            }
			// The balance is rounded first, then added to the amount with tax and rounded again.
			// For example, a balance of 10.005 becomes 10.01, and adding 12.50 gives a net to pay
			// of 22.51.
			adjInvoice.setNetToPay(round(round(balance).add(adjInvoice.getAmountWithTax())));
			// Read after generateRecordedInvoice has run on this invoice in the step above.
			return adjInvoice.getRecordedInvoice().getId();

        } catch (Exception e) {
            e.printStackTrace();
			throw new BusinessException(e.getMessage());
		}

	}

	/**
	 * The subscription must already exist. Charge lines are merged into its price and label
	 * fields, and one-shot lines are then applied with the request's operation date.
	 */
	@Override
	public ActionStatus applyCharges(ApplyChargesEkkoDto applyChargesEkkoDto) {

		ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
		try {
			log.info("ApplyChargesEkkoDto :"+applyChargesEkkoDto);
			Subscription subscription = subscriptionService.findByCode(applyChargesEkkoDto.getOrderNumber());
			if (subscription == null) {
				throw new EntityDoesNotExistsException(Subscription.class, applyChargesEkkoDto.getOrderNumber());
			}
			// Both maps are read from the subscription as stored, or started empty when absent.
			// Lines here overwrite entries with the same key.
			Map<String, Double> cfPrices = (Map<String, Double>) subscription.getCfValue(CF_SUB_PRICES);
			Map<String, String> cfLabels = (Map<String, String>) subscription.getCfValue(CF_SUB_LABELS);
			if (cfPrices == null) {
				cfPrices = new LinkedHashMap<>();
			}
			if (cfLabels == null) {
				cfLabels = new LinkedHashMap<>();
			}
			
			// prices processing
			for (LineOrderEkkoDto lineDto : applyChargesEkkoDto.getLines()) {
				// HT
				cfPrices.put(lineDto.getChargeCode() + "_HT", lineDto.getAmountWithoutTax());
				// T
				cfPrices.put(lineDto.getChargeCode() + "_T", lineDto.getAmountTax());
				// TTC
				cfPrices.put(lineDto.getChargeCode() + "_TTC", lineDto.getAmountWithTax());
				// libells
				cfLabels.put(lineDto.getChargeCode(), lineDto.getLabel());
			}

			// Both maps are stored on the subscription before any one-shot charge is applied.
			subscription.setCfValue(CF_SUB_PRICES, cfPrices);
			subscription.setCfValue(CF_SUB_LABELS, cfLabels);

			subscriptionService.updateNoCheck(subscription);

			for (LineOrderEkkoDto lineDto : applyChargesEkkoDto.getLines()) {
				// Only CH_OS charges are applied. Other lines only update the stored prices and
				// labels.
				if(lineDto.getChargeCode().startsWith("CH_OS")){
					ApplyOneShotChargeInstanceRequestDto applyOneShotChargeInstanceRequestDto =new ApplyOneShotChargeInstanceRequestDto();
					applyOneShotChargeInstanceRequestDto.setOneShotCharge(lineDto.getChargeCode());
					applyOneShotChargeInstanceRequestDto.setSubscription(subscription.getCode());
					applyOneShotChargeInstanceRequestDto.setOperationDate(applyChargesEkkoDto.getOperationDate());
					subscriptionApi.applyOneShotChargeInstance(applyOneShotChargeInstanceRequestDto);
				}
			}
		} catch (Exception e) {
			processException(e, result);
		}
		return result;
	}
	/**
	 * Sets one billing cycle on every subscription of the customer's user account. A missing code,
	 * unknown user account, no subscriptions or unknown cycle all end as a failed status, and no
	 * subscription is updated in those cases.
	 */
	private ActionStatus updateInvoicing(InvoicingEkkoDto invoicingEkkoDto, String billingCycleCode) {

		ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
		try {
			if (invoicingEkkoDto == null || StringUtils.isBlank(invoicingEkkoDto.getCustomerCode())) {
				throw new MissingParameterException("customerCode");
			}
			UserAccount ua = userAccountService.findByCode(invoicingEkkoDto.getCustomerCode());
			if (ua == null) {
				throw new EntityDoesNotExistsException(UserAccount.class, invoicingEkkoDto.getCustomerCode());
			}
			// get all subscriptions
			List<Subscription> listSubs = subscriptionService.listByUserAccount(ua);
			if (listSubs == null || listSubs.isEmpty()) {
				// A plain Exception, so processException reports it with its message like the
				// typed ones.
				throw new Exception("No contracts for CustomerCode:"+invoicingEkkoDto.getCustomerCode());

			}
			// find BC
			BillingCycle bc = billingCycleService.findByCode(billingCycleCode);
			if (bc == null) {
				throw new EntityDoesNotExistsException(BillingCycle.class, billingCycleCode);
			}
			// update all subscriptions
			for (Subscription sub : listSubs) {
				sub.setBillingCycle(bc);
				subscriptionService.updateNoCheck(sub);
			}

		} catch (Exception e) {
			processException(e, result);
		}
		return result;
	}

	/**
	 * Rounds to two decimals without stripping zeros, so 5 becomes 5.00.
	 */
	private BigDecimal round(BigDecimal amount) {
		return round(amount, false);
	}

	/**
	 * A null amount counts as zero. HALF_UP rounds halves away from zero, so 2.345 gives 2.35 and
	 * -2.345 gives -2.35. Stripping turns 2.50 into 2.5 and 10.00 into 1E+1.
	 */
	private BigDecimal round(BigDecimal amount, boolean stripTrailingZeros) {
		if (amount == null) {
			amount = BigDecimal.ZERO;
		}
		int scale = 2;
		amount = amount.setScale(scale, RoundingMode.HALF_UP);
		if (stripTrailingZeros) {
			amount = amount.stripTrailingZeros();
		}

		return amount;
	}

	@Override
	public ActionStatus disableInvoicing(InvoicingEkkoDto invoicingEkkoDto) {
		// Moves all of the customer's subscriptions to the NO_INVOICING cycle.
		return updateInvoicing(invoicingEkkoDto, BC_NO_INVOICING);
	}

	@Override
	public ActionStatus enableInvoicing(InvoicingEkkoDto invoicingEkkoDto) {
		// Moves all of the customer's subscriptions back to the MENSUEL cycle.
		return updateInvoicing(invoicingEkkoDto, BC_INVOICING);
	}

	/**
	 * Matches two account operations, the adjustment first and the original second. The account is
	 * passed by code only, with match type A.
	 */
	private void matching(Long ao1Id, Long ao2Id, String caCode) throws BusinessException, NoAllOperationUnmatchedException, UnbalanceAmountException {

		List<Long> aoIdsToMatch = new ArrayList<>();
		aoIdsToMatch.add(ao1Id);
		aoIdsToMatch.add(ao2Id);
		matchingCodeService.matchOperations(null, caCode, aoIdsToMatch, null, MatchingTypeEnum.A);

	}

}
