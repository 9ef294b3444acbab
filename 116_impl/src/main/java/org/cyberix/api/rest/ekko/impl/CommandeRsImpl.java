/*
 * Turns an external order into a billing subscription and keeps it updated. process checks that
 * the user account exists, then createSubscription builds and creates the subscription, activates
 * its services and applies one-shot charges, and finally the customer account's payment exclusion
 * is set from the order's payment method. applyCharges later merges new order lines into an
 * existing subscription's price and label custom fields and applies their one-shot charges. Both
 * entry points share the CF_SUB_* codes and a key scheme in which each charge code yields _HT, _T
 * and _TTC price keys. In each, any exception is handed to the inherited processException together
 * with the status, which starts as SUCCESS.
 */
package org.cyberix.api.rest.ekko.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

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
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.ekko.CommandeRs;
import org.cyberix.api.rest.impl.BaseRs;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.ekko.api.dto.ApplyChargesEkkoDto;
import org.cyberix.ekko.api.dto.LineOrderEkkoDto;
import org.cyberix.ekko.api.dto.OrderEkkoDto;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.PaymentMethodEnum;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.billing.impl.UserAccountService;
import org.cyberix.service.payments.impl.CustomerAccountService;

/**
 * Implementation for Commande Rs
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
	private ParamBeanFactory paramBeanFactory;

	/**
	 * Map-valued custom field whose keys are a charge code plus "_HT", "_T" or "_TTC";
	 * CF_SUB_LABELS uses the bare charge code as key.
	 */
	private static final String CF_SUB_PRICES = "CF_SUB_PRICES";
	private static final String CF_SUB_LABELS = "CF_SUB_LABELS";
	private static final String CF_SUB_DATE_INSTALL = "CF_SUB_DATE_INSTALL";

	@Override
	public ActionStatus process(OrderEkkoDto orderEkkoDto) {
		ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");

		try {
			log.info("OrderEkkoDto :" + orderEkkoDto);

			// check user account
			UserAccount userAccount = userAccountService.findByCode(orderEkkoDto.getCustomerCode());
			if (userAccount == null) {
				throw new EntityDoesNotExistsException(UserAccount.class, orderEkkoDto.getCustomerCode());
			}

			// create subscription
			createSubscription(orderEkkoDto);

			// Update Method of payement
			CustomerAccount ca = customerAccountService.findByCode(orderEkkoDto.getCustomerCode());
			if (ca == null) {
				throw new EntityDoesNotExistsException(CustomerAccount.class, orderEkkoDto.getCustomerCode());
			}

			// card payers are excluded from payment collection
			if (PaymentMethodEnum.CARD == orderEkkoDto.getPaymentMethod()) {
				ca.setExcludedFromPayment(true);
				customerAccountService.updateNoCheck(ca);

			} else {
				if (ca.isExcludedFromPayment()) {
					ca.setExcludedFromPayment(false);
					customerAccountService.updateNoCheck(ca);
				}
			}

		} catch (Exception e) {
			processException(e, result);
		}
		return result;
	}

	/**
	 * Settings come from orderEkkoDto, with configuration properties for the billing cycle,
	 * seller, offer and service codes. The subscription code is the order number, which
	 * activateServices, the one-shot charges and applyCharges all use to find the subscription.
	 */
	private void createSubscription(OrderEkkoDto orderEkkoDto) {

		SubscriptionDto subscriptionDto = new SubscriptionDto();
		subscriptionDto.setCode(orderEkkoDto.getOrderNumber());
		subscriptionDto.setUserAccount(orderEkkoDto.getCustomerCode());
		// Each property is read with a default, so missing configuration falls back to these
		// values.
		subscriptionDto.setBillingCycle(paramBeanFactory.getInstance().getProperty("ekko.billingCycle", "MENSUEL"));
		subscriptionDto.setSeller(paramBeanFactory.getInstance().getProperty("ekko.sellerCode", "EKKO"));
		subscriptionDto.setOfferTemplate(paramBeanFactory.getInstance().getProperty("ekko.offerCode", "OF_EKKO"));
		subscriptionDto.setSubscriptionDate(orderEkkoDto.getSubscriptionDate());
		// Custom fields sent with the order are kept, and the three fields built below are added
		// after them; with no custom fields the list starts empty.
		List<CustomFieldDto> listCf = orderEkkoDto.getCustomFields() == null ? null : orderEkkoDto.getCustomFields().getCustomField();
		if (listCf == null) {
			listCf = new ArrayList<>();
		}
		// add prices and labels CF
		LinkedHashMap<String, CustomFieldValueDto> mapPricesValue = new LinkedHashMap<>();
		LinkedHashMap<String, CustomFieldValueDto> mapLabelsValue = new LinkedHashMap<>();

		List<String> listChargeToApply = new ArrayList<>();

		boolean srvRemiseToActivate = false;

		// One pass over the lines records whether the discount charge is present, collects charge
		// codes starting with "CH_OS" and fills both maps.
		for (LineOrderEkkoDto lineDto : orderEkkoDto.getLines()) {

			// detecte remise
			if ("CH_REC_EKKO_ABO_REM".equals(lineDto.getChargeCode())) {
				srvRemiseToActivate = true;
			}
			// detect one shot charge to apply
			if (lineDto.getChargeCode().startsWith("CH_OS")) {
				listChargeToApply.add(lineDto.getChargeCode());
			}

			CustomFieldValueDto valPriceHT = new CustomFieldValueDto();
			valPriceHT.setValue(lineDto.getAmountWithoutTax());
			// Example: a line with charge code CH_OS_X and amounts 10, 2 and 12 gives
			// CH_OS_X_HT=10, CH_OS_X_T=2 and CH_OS_X_TTC=12. A repeated charge code overwrites the
			// earlier values but keeps its first position in the map, while listChargeToApply gets
			// the code twice.
			mapPricesValue.put(lineDto.getChargeCode() + "_HT", valPriceHT);

			CustomFieldValueDto valPriceTax = new CustomFieldValueDto();
			valPriceTax.setValue(lineDto.getAmountTax());
			mapPricesValue.put(lineDto.getChargeCode() + "_T", valPriceTax);

			CustomFieldValueDto valPriceTTC = new CustomFieldValueDto();
			valPriceTTC.setValue(lineDto.getAmountWithTax());
			mapPricesValue.put(lineDto.getChargeCode() + "_TTC", valPriceTTC);

			CustomFieldValueDto valLabel = new CustomFieldValueDto();
			valLabel.setValue(lineDto.getLabel());
			mapLabelsValue.put(lineDto.getChargeCode(), valLabel);

		}

		CustomFieldsDto customFieldsDto = new CustomFieldsDto();

		// PRICES
		CustomFieldDto cfPricesDto = new CustomFieldDto();
		cfPricesDto.setCode(CF_SUB_PRICES);
		cfPricesDto.setMapValue(mapPricesValue);
		listCf.add(cfPricesDto);

		// LABELS
		CustomFieldDto cfLabelsDto = new CustomFieldDto();
		cfLabelsDto.setCode(CF_SUB_LABELS);
		cfLabelsDto.setMapValue(mapLabelsValue);
		listCf.add(cfLabelsDto);

		// Add installation date
		CustomFieldDto cfDateInstallDto = new CustomFieldDto();
		cfDateInstallDto.setCode(CF_SUB_DATE_INSTALL);
		// The installation date is stored as a date-valued custom field, separate from the
		// subscription date.
		cfDateInstallDto.setDateValue(orderEkkoDto.getInstallationDate());
		listCf.add(cfDateInstallDto);

		customFieldsDto.setCustomField(listCf);
		subscriptionDto.setCustomFields(customFieldsDto);

		log.info("subscriptionDto.getCustomFields().getCustomField()" + (subscriptionDto.getCustomFields() == null ? null : subscriptionDto.getCustomFields().getCustomField()));

		// create subscription
		subscriptionApi.create(subscriptionDto);

		// activate service
		ActivateServicesRequestDto activateServicesRequestDto = new ActivateServicesRequestDto();
		// Activation names the subscription by code, so it has to follow subscriptionApi.create.
		activateServicesRequestDto.setSubscription(subscriptionDto.getCode());

		ServicesToActivateDto servicesToActivateDto = new ServicesToActivateDto();
		ServiceToActivateDto serviceAboToActivateDto = new ServiceToActivateDto();
		ServiceToActivateDto serviceRemToActivateDto = new ServiceToActivateDto();

		List<ServiceToActivateDto> listServiceToActivateDto = new ArrayList<>();

		serviceAboToActivateDto.setCode(paramBeanFactory.getInstance().getProperty("ekko.serviceAboCode", "SE_EKKO_ABO"));
		serviceAboToActivateDto.setQuantity(BigDecimal.ONE);
		serviceAboToActivateDto.setSubscriptionDate(subscriptionDto.getSubscriptionDate());

		// When the discount line is present, its service goes into the list ahead of the main
		// service. Both use quantity one and the subscription date.
		if (srvRemiseToActivate) {
			serviceRemToActivateDto.setCode(paramBeanFactory.getInstance().getProperty("ekko.serviceRemCode", "SE_EKKO_ABO_REM"));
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
			// One-shot charges are applied after activation, in line order, each dated with the
			// order's subscription date.
			ApplyOneShotChargeInstanceRequestDto applyOneShotChargeInstanceRequestDto = new ApplyOneShotChargeInstanceRequestDto();
			applyOneShotChargeInstanceRequestDto.setOneShotCharge(chargeCode);
			applyOneShotChargeInstanceRequestDto.setSubscription(subscriptionDto.getCode());
			applyOneShotChargeInstanceRequestDto.setOperationDate(orderEkkoDto.getSubscriptionDate());
			subscriptionApi.applyOneShotChargeInstance(applyOneShotChargeInstanceRequestDto);
		}

	}

	/**
	 * Needs a subscription whose code equals the order number. It merges the lines into the stored
	 * price and label maps, saves them, and then applies the one-shot charges.
	 */
	@Override
	public ActionStatus applyCharges(ApplyChargesEkkoDto applyChargesEkkoDto) {
		ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");

		try {
			log.info("ApplyChargesEkkoDto :" + applyChargesEkkoDto);

			// check subscription
			Subscription subscription = subscriptionService.findByCode(applyChargesEkkoDto.getOrderNumber());
			if (subscription == null) {
				throw new EntityDoesNotExistsException(Subscription.class, applyChargesEkkoDto.getOrderNumber());
			}

			// PRICES
			Map<String, Double> cfPrices = (Map<String, Double>) subscription.getCfValue(CF_SUB_PRICES);
			// LABELS
			Map<String, String> cfLabels = (Map<String, String>) subscription.getCfValue(CF_SUB_LABELS);
			// A missing custom field value starts as an empty map, so the first call on a
			// subscription without prices or labels still works.
			if (cfPrices == null) {
				cfPrices = new LinkedHashMap<>();
			}
			if (cfLabels == null) {
				cfLabels = new LinkedHashMap<>();
			}

			// add prices and labels CF
			for (LineOrderEkkoDto lineDto : applyChargesEkkoDto.getLines()) {
				// Existing keys for the same charge code are overwritten; keys for other charge
				// codes are kept.
				cfPrices.put(lineDto.getChargeCode() + "_HT", lineDto.getAmountWithoutTax());
				cfPrices.put(lineDto.getChargeCode() + "_T", lineDto.getAmountTax());
				cfPrices.put(lineDto.getChargeCode() + "_TTC", lineDto.getAmountWithTax());
				cfLabels.put(lineDto.getChargeCode(), lineDto.getLabel());
			}

			// The merged maps are saved with updateNoCheck before any charge is applied, so the
			// stored prices are in place first.
			subscription.setCfValue(CF_SUB_PRICES, cfPrices);
			subscription.setCfValue(CF_SUB_LABELS, cfLabels);
			subscriptionService.updateNoCheck(subscription);

			// apply one shot charges
			for (LineOrderEkkoDto lineDto : applyChargesEkkoDto.getLines()) {
				// As at creation, only codes starting with "CH_OS" are applied. Here the date
				// comes from the request's operation date, not from the subscription date.
				if (lineDto.getChargeCode().startsWith("CH_OS")) {
					ApplyOneShotChargeInstanceRequestDto applyOneShotChargeInstanceRequestDto = new ApplyOneShotChargeInstanceRequestDto();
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
}
