/*
 * Serves the REST operations of an order feed: it creates or updates a subscription from an order,
 * stores each line's amounts and label in subscription custom fields, applies one-shot charges,
 * switches the billing cycle of a customer's subscriptions and terminates recurring services.
 * process sends an order either to a payment-method swap or to the full order path. The order path
 * builds a SubscriptionDto, saves it through SubscriptionApi, then cancels or re-creates wallet
 * operations and issues adjustment invoices matched against earlier invoices. The warningMsg field
 * is shared: processOrder clears it, checkLineOrderAmounts may set it, and processOrder reads it
 * last. Each public endpoint reports errors through the returned ActionStatus rather than throwing
 * them.
 */
package org.cyberix.api.rest.ekko.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.TypedQuery;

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
import org.cyberix.api.dto.payment.PaymentMethodDto;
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
import org.cyberix.ekko.api.dto.TerminationRequestDto;
import org.cyberix.model.BusinessEntity;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceModeEnum;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.RatedTransactionStatusEnum;
import org.cyberix.model.billing.RecurringChargeInstance;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionTerminationReason;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.billing.WalletOperationStatusEnum;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.MatchingAmount;
import org.cyberix.model.payments.MatchingStatusEnum;
import org.cyberix.model.payments.MatchingTypeEnum;
import org.cyberix.model.payments.Payment;
import org.cyberix.model.payments.PaymentMethod;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.model.payments.Refund;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.BillingCycleService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.RatedTransactionService;
import org.cyberix.service.billing.impl.RecurringChargeInstanceService;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.billing.impl.TerminationReasonService;
import org.cyberix.service.billing.impl.UserAccountService;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.payments.impl.CustomerAccountService;
import org.cyberix.service.payments.impl.MatchingCodeService;
import org.cyberix.service.payments.impl.PaymentMethodService;
import org.cyberix.service.payments.impl.RecordedInvoiceService;

/**
 * Request scope gives each request its own instance, so the warningMsg set while one order is
 * checked stays apart from other calls. The class-level interceptor wraps the business calls on
 * this bean.
 */
@RequestScoped
@Interceptors({WsRestApiInterceptor.class})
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
    private BillingAccountService billingAccountService;

    @Inject
    private WalletOperationService walletOperationService;

    // Supplies the seller, offer and service codes read in createOrUpdateSubscription, each with a
    // fallback value when the property is absent.
    @Inject
    private ParamBeanFactory paramBeanFactory;

    @Inject
    private InvoiceApi invoiceApi;

    @Inject
    private InvoiceService invoiceService;

    @Inject
    private TerminationReasonService terminationReasonService;

    @Inject
    private MatchingCodeService matchingCodeService;

    @Inject
    private RecordedInvoiceService recordedInvoiceService;
    
    @Inject
    private ServiceInstanceService serviceInstanceService;

    @Inject
    private RecurringChargeInstanceService recurringChargeInstanceService;
    
    @Inject
    private PaymentMethodService paymentMethodService;

    @Inject
    private RatedTransactionService ratedTransactionService;
    
    // Map-valued custom field keyed by charge code plus a suffix: _HT for the amount without tax,
    // _T for the tax, _TTC for the amount with tax and _TX for the rate when one is sent.
    final private static String CF_SUB_PRICES = "CF_SUB_PRICES";

    // Holds the name() of the order's payment method enum, written only when the order has lines.
    final private static String CF_SUB_PAY_METHOD = "CF_SUB_PAY_METHOD";

    // Map-valued custom field keyed by the bare charge code, holding each line's label.
    final private static String CF_SUB_LABELS = "CF_SUB_LABELS";

    // Date-valued custom field filled from the order's installation date.
    final private static String CF_SUB_DATE_INSTALL = "CF_SUB_DATE_INSTALL";

    // Billing cycle code that enableInvoicing assigns to every subscription of the customer.
    final private static String BC_INVOICING = "MENSUEL";

    // Billing cycle code that disableInvoicing assigns to every subscription of the customer.
    final private static String BC_NO_INVOICING = "NO_INVOICING";

    final private static String TR_SIMPLE = "SIMPLE_REASON";

    // Last tax-rate mismatch message from checkLineOrderAmounts for the current order; null means
    // the amounts were coherent.
    private String warningMsg;

    @Override
    public ActionStatus process(OrderEkkoDto orderEkkoDto) {
        // The payment-method path is chosen only when the subscription exists, the order has no
        // lines and both subscription dates are equal to the millisecond. For example, a known
        // order sent again with one line goes to processOrder, as does a known order with no lines
        // and a shifted date. When the subscription exists and the lines are empty, the order's
        // subscription date must be set, since getTime() is called on it.
        Subscription subscription = subscriptionService.findByCode(orderEkkoDto.getOrderNumber());
        if (subscription != null && (orderEkkoDto.getLines() == null || orderEkkoDto.getLines().isEmpty())
                && subscription.getSubscriptionDate().getTime() == orderEkkoDto.getSubscriptionDate().getTime()) {
            return processChangePaymentMethod(orderEkkoDto);
        } else {
            return processOrder(orderEkkoDto);
        }
    }

    public ActionStatus processChangePaymentMethod(OrderEkkoDto orderEkkoDto) {
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            // Unlike the order path, where the alias is optional, this path has nothing to change
            // without it, so a blank alias fails the request.
            if (StringUtils.isBlank(orderEkkoDto.getAlias())) {
                throw new MissingParameterException("alias");
            }

            // The customer account is needed only for its id, which restricts the payment-method
            // lookup below to that account.
            CustomerAccount ca = customerAccountService.findByCode(orderEkkoDto.getCustomerCode());
            if (ca == null) {
                throw new EntityDoesNotExistsException(CustomerAccount.class, orderEkkoDto.getCustomerCode());
            }

            Subscription subscription = subscriptionService.findByCode(orderEkkoDto.getOrderNumber());
            if (subscription == null) {
                throw new EntityDoesNotExistsException(Subscription.class, orderEkkoDto.getOrderNumber());
            }

            // Find the existing PaymentMethod entity
            List<org.cyberix.model.payments.PaymentMethod> pms = paymentMethodService.getEntityManager()
                    .createQuery("select pm from PaymentMethod pm where pm.customerAccount.id="
                    + ca.getId() + " and pm.alias=:alias", org.cyberix.model.payments.PaymentMethod.class)
                    .setParameter("alias", orderEkkoDto.getAlias())
                    .getResultList();

            // An empty result is an error. When several methods of the account share the alias,
            // the first row returned is used, and the query sets no ordering.
            if (pms == null || pms.isEmpty()) {
                throw new EntityDoesNotExistsException(PaymentMethod.class, orderEkkoDto.getAlias());
            }

            // Only the payment method of the subscription is changed. Custom fields, charges and
            // wallet operations are left as they are.
            subscription.setPaymentMethod(pms.get(0));

            subscriptionService.updateNoCheck(subscription);
        } catch (Exception e) {
            processException(e, result);
        }
        return result;
    }

    // Creates the subscription when the order number is unknown, otherwise updates it. Exceptions
    // are folded into the status. A coherence warning from checkLineOrderAmounts turns the status
    // into WARNING with that message, unless an error has already been recorded.
    public ActionStatus processOrder(OrderEkkoDto orderEkkoDto) {
        // Starts as SUCCESS. processException overwrites it when any step throws, including
        // BusinessException from createOrUpdateSubscription.
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        // Cleared before the lines are checked, so the status reflects only the lines of this
        // order.
        warningMsg = null;
        try {

            log.info("OrderEkkoDto :" + orderEkkoDto);

            UserAccount userAccount = userAccountService.findByCode(orderEkkoDto.getCustomerCode());
            if (userAccount == null) {
                throw new EntityDoesNotExistsException(UserAccount.class, orderEkkoDto.getCustomerCode());
            }

            // The cycle is taken from the billing account of the user account found by customer
            // code. Only its code is passed on, into the SubscriptionDto.
            BillingAccount ba = billingAccountService.refreshOrRetrieve(userAccount.getBillingAccount());

            BillingCycle bc = billingCycleService.refreshOrRetrieve(ba.getBillingCycle());

            // Service instances and the user account are fetched with the subscription because the
            // update path reads the instances' termination dates and the user account's billing
            // account and code.
            Subscription subscription = subscriptionService.findByCode(orderEkkoDto.getOrderNumber(),
                    Arrays.asList("serviceInstances", "userAccount"));

            if (subscription == null) {
                createSubscription(orderEkkoDto, bc);

            } else {
                updateSubscription(orderEkkoDto, subscription, bc);
            }

        } catch (Exception e) {
            processException(e, result);
        }
        if (warningMsg != null && result.getStatus() == ActionStatusEnum.SUCCESS) {
            result.setStatus(ActionStatusEnum.WARNING);
            result.setMessage(warningMsg);
        }
        return result;
    }

    private void updateSubscription(OrderEkkoDto orderEkkoDto, Subscription subscription, BillingCycle bc) throws BusinessException {
        // update subscription
        createOrUpdateSubscription(orderEkkoDto, subscription, bc);
    }

    // Passing null selects the creation branches of createOrUpdateSubscription: the date is not
    // checked against termination dates, and services are activated instead of prior one-shot
    // operations being cancelled and credited.
    private void createSubscription(OrderEkkoDto orderEkkoDto, BillingCycle bc) throws BusinessException {
        // create subscription
        createOrUpdateSubscription(orderEkkoDto, null, bc);
    }

    // Builds one SubscriptionDto for both cases and saves it with createOrUpdate. The subscription
    // argument, null on creation, then decides the follow-up steps. Every exception is printed and
    // rethrown as a BusinessException that carries only its message, so callers handle a single
    // exception type.
    private void createOrUpdateSubscription(OrderEkkoDto orderEkkoDto, Subscription subscription, BillingCycle bc) throws BusinessException {
        try {

            // If subscription does not exists create it and activate service
            SubscriptionDto subscriptionDto = new SubscriptionDto();
            // The order number becomes the subscription code, which is how process, processOrder
            // and applyCharges find the subscription again.
            subscriptionDto.setCode(orderEkkoDto.getOrderNumber());
            subscriptionDto.setUserAccount(orderEkkoDto.getCustomerCode());
            subscriptionDto.setBillingCycle(bc.getCode());
            // Seller and offer codes come from configuration, falling back to EKKO and OF_EKKO.
            subscriptionDto.setSeller(paramBeanFactory.getInstance().getProperty("ekko.sellerCode", "EKKO"));
            subscriptionDto.setOfferTemplate(paramBeanFactory.getInstance().getProperty("ekko.offerCode", "OF_EKKO"));
            if (subscription == null) {
                subscriptionDto.setSubscriptionDate(orderEkkoDto.getSubscriptionDate());
            } else {
                // verify that the order date is not later than the existing termination dates
                Date newSubDate = orderEkkoDto.getSubscriptionDate();
                // Rejects a new start date that lies after the subscription's termination date,
                // its subscribed-till date or the termination date of any of its service
                // instances. before() is strict, so a termination at exactly the new start instant
                // passes, while one a day earlier fails the whole order.
                if ((subscription.getTerminationDate() != null && subscription.getTerminationDate().before(newSubDate)) ||
                    (subscription.getSubscribedTillDate() != null && subscription.getSubscribedTillDate().before(newSubDate)) ||
                    subscription.getServiceInstances().stream().anyMatch(si -> 
                        si.getTerminationDate() != null && si.getTerminationDate().before(newSubDate))) {
                    throw new BusinessException("Command start date (" + newSubDate + ") cannot be later than the existing termination date of the subscription or one of its service instances.");
                }
                subscriptionDto.setSubscriptionDate(newSubDate);
            }
            // Set lines into Subscription Custom fields
            List<CustomFieldDto> listCf = orderEkkoDto.getCustomFields() == null ? null :orderEkkoDto.getCustomFields().getCustomField();
            // Any custom fields sent with the order are kept, and the order-derived fields are
            // appended to the same list.
            if (listCf == null) {
                listCf = new ArrayList<>();
            }
            // Insertion order keeps the map entries in the order of the lines.
            LinkedHashMap<String, CustomFieldValueDto> mapPricesValue = new LinkedHashMap<>();
            LinkedHashMap<String, CustomFieldValueDto> mapLabelsValue = new LinkedHashMap<>();
            List<String> listChargeToApply = new ArrayList<>();
            boolean srvRemiseToActivate = false;
            // The lines list is dereferenced here and again below, so it must not be null, though
            // it may be empty.
            for (LineOrderEkkoDto lineDto : orderEkkoDto.getLines()) {
                if(!orderEkkoDto.getLines().isEmpty()) {
                    // A failed check throws before anything is saved, so one bad line rejects the
                    // whole order. A tax-rate mismatch only sets warningMsg, and a later
                    // mismatching line replaces an earlier line's message.
                    checkLineOrderAmounts(lineDto);

                    // This flag is read only on the creation branch, where it adds the second
                    // service to the activation request.
                    if ("CH_REC_EKKO_ABO_REM".equals(lineDto.getChargeCode())) {
                        srvRemiseToActivate = true;
                    }

                    // CH_OS codes are collected and applied after the subscription is saved. Two
                    // lines with the same code put it in this list twice, while in the maps below
                    // the later line's values replace the earlier ones.
                    if(lineDto.getChargeCode().startsWith("CH_OS")) {
                        listChargeToApply.add(lineDto.getChargeCode());
                    }

                    // Set prices into customFields
                    CustomFieldValueDto valPriceHT = new CustomFieldValueDto();
                    valPriceHT.setValue(lineDto.getAmountWithoutTax());
                    // For a line with charge code C, the prices map gets C_HT, C_T and C_TTC. C_TX
                    // is added only when a tax rate is present.
                    mapPricesValue.put(lineDto.getChargeCode() + "_HT", valPriceHT);

                    CustomFieldValueDto valPriceTax = new CustomFieldValueDto();
                    valPriceTax.setValue(lineDto.getAmountTax());
                    mapPricesValue.put(lineDto.getChargeCode() + "_T", valPriceTax);

                    CustomFieldValueDto valPriceTTC = new CustomFieldValueDto();
                    valPriceTTC.setValue(lineDto.getAmountWithTax());
                    mapPricesValue.put(lineDto.getChargeCode() + "_TTC", valPriceTTC);

                    if (lineDto.getTaxRate() != null) {
                        CustomFieldValueDto valTaxRate = new CustomFieldValueDto();
                        valTaxRate.setValue(lineDto.getTaxRate());
                        mapPricesValue.put(lineDto.getChargeCode() + "_TX", valTaxRate);
                    }

                    // Set lables into customFields
                    CustomFieldValueDto valLabel = new CustomFieldValueDto();
                    // Labels share the charge code as key, so a repeated code keeps only the last
                    // label.
                    valLabel.setValue(lineDto.getLabel());
                    mapLabelsValue.put(lineDto.getChargeCode(), valLabel);
                }
            }


            // With lines, four fields are appended: prices, labels, the installation date
            // (possibly null) and the payment method name.
            if (!orderEkkoDto.getLines().isEmpty()) {
            CustomFieldsDto customFieldsDto = new CustomFieldsDto();

            // Prices
            CustomFieldDto cfPricesDto = new CustomFieldDto();
            cfPricesDto.setCode(CF_SUB_PRICES);
            cfPricesDto.setMapValue(mapPricesValue);
            listCf.add(cfPricesDto);

            // Labels
            CustomFieldDto cfLabelsDto = new CustomFieldDto();
            cfLabelsDto.setCode(CF_SUB_LABELS);
            cfLabelsDto.setMapValue(mapLabelsValue);
            listCf.add(cfLabelsDto);

            // CF_SUB_DATE_INSTALL
            CustomFieldDto cfDateInstallDto = new CustomFieldDto();
            cfDateInstallDto.setCode(CF_SUB_DATE_INSTALL);
            cfDateInstallDto.setDateValue(orderEkkoDto.getInstallationDate());
            listCf.add(cfDateInstallDto);

            // payMethod
            CustomFieldDto cfpayMethodDto = new CustomFieldDto();
            cfpayMethodDto.setCode(CF_SUB_PAY_METHOD);
            // name() is called on the order's payment method, so an order with lines must carry
            // one.
            cfpayMethodDto.setStringValue(orderEkkoDto.getPaymentMethod().name());
            listCf.add(cfpayMethodDto);

            customFieldsDto.setCustomField(listCf);
            subscriptionDto.setCustomFields(customFieldsDto);
            log.info("subscriptionDto.getCustomFields().getCustomField()" + (subscriptionDto.getCustomFields() == null ? null :subscriptionDto.getCustomFields().getCustomField()));

            } else if (orderEkkoDto.getInstallationDate() != null){
                // Without lines, only the installation date is added, and only if present. With
                // neither, the DTO gets no custom fields, so custom fields sent by the caller are
                // not passed on either.
                CustomFieldsDto customFieldsDto = new CustomFieldsDto();

                // CF_SUB_DATE_INSTALL
                CustomFieldDto cfDateInstallDto = new CustomFieldDto();
                cfDateInstallDto.setCode(CF_SUB_DATE_INSTALL);
                cfDateInstallDto.setDateValue(orderEkkoDto.getInstallationDate());
                listCf.add(cfDateInstallDto);

                customFieldsDto.setCustomField(listCf);
                subscriptionDto.setCustomFields(customFieldsDto);
            }

            Long pmId = null;
            // Here the payment method is looked up by customer account code and alias, and only
            // its id is placed in the DTO. With no alias, the DTO carries no payment method.
            if (!StringUtils.isBlank(orderEkkoDto.getAlias())) {
                // Find the existing PaymentMethod entity
                List<PaymentMethod> pms = paymentMethodService.getEntityManager()
                        .createQuery("select pm from PaymentMethod pm where pm.customerAccount.code=:customerCode and pm.alias=:alias",
                                PaymentMethod.class)
                        .setParameter("customerCode", orderEkkoDto.getCustomerCode())
                        .setParameter("alias", orderEkkoDto.getAlias())
                        .getResultList();

                if (pms == null || pms.isEmpty()) {
                    throw new EntityDoesNotExistsException(PaymentMethod.class, orderEkkoDto.getAlias());
                }
                // The first match is used when several rows share the alias.
                pmId = pms.get(0).getId();

                // Set the payment method to the DTO
                org.cyberix.api.dto.payment.PaymentMethodDto pmDto = new org.cyberix.api.dto.payment.PaymentMethodDto();
                pmDto.setId(pmId);
                subscriptionDto.setPaymentMethod(pmDto);
            }

            // One call covers both creation and update. Everything after it relies on a
            // subscription existing under subscriptionDto's code.
            subscriptionApi.createOrUpdate(subscriptionDto);

            // On an update with lines, every wallet operation of the subscription whose code
            // starts with CH_OS is cancelled, whatever its status. Then each UPF invoice of this
            // subscription and billing account gets an adjustment invoice that is matched against
            // it.
            if (subscription != null && !orderEkkoDto.getLines().isEmpty()) {
                // cancel OS
                String queryOpenWos = "select wo.id from WalletOperation wo where wo.code like 'CH_OS%' and wo.subscription.id="
                        + subscription.getId();
                // executeSelectQuery returns an untyped list. The select of wo.id is what makes
                // the cast to List<Long> hold.
                List<Long> openWosIds = (List<Long>) walletOperationService.executeSelectQuery(queryOpenWos, null);
                log.info("cancelWalletOperations:" + openWosIds.size());
                walletOperationService.cancelWalletOperations(openWosIds);

                // create AO adjustment
                BillingAccount billingAccount = subscription.getUserAccount().getBillingAccount();
                List<Invoice> invoices = (List<Invoice>) invoiceService.executeSelectQuery(
                        "select inv from Invoice inv where inv.subscription.id =" + subscription.getId()
                                + " and inv.invoiceType.code in ('UPF') and inv.billingAccount.id=" + billingAccount.getId(),
                        null);

                for (Invoice invoice : invoices) {
                    // Reloaded with recordedInvoice fetched because the matching below reads its
                    // id and matching status. Each UPF invoice is expected to have a recorded
                    // invoice.
                    invoice = invoiceService.findById(invoice.getId(), Arrays.asList("recordedInvoice"));
                    Long aoAdjId = createAvoir(invoice);

                    // When the recorded invoice has status O, it is paired with the adjustment at
                    // once. Otherwise its existing matching is undone first, so it can join the
                    // new matching code.
                    if (invoice.getRecordedInvoice().getMatchingStatus() == MatchingStatusEnum.O) {
                        matching(aoAdjId, invoice.getRecordedInvoice().getId(), subscription.getUserAccount().getCode());
                    } else {
                        // unmatch the invoice before matching it with the adjustment
                        matchingCodeService.unmatchingByAOid(invoice.getRecordedInvoice().getId());
                        matching(aoAdjId, invoice.getRecordedInvoice().getId(), subscription.getUserAccount().getCode());
                    }
                }

            } else if (subscription == null) {
                // On creation, the main service (code from configuration, quantity one, same date
                // as the subscription) is activated. An update without lines neither cancels and
                // credits nor activates anything.
                ActivateServicesRequestDto activateServicesRequestDto = new ActivateServicesRequestDto();
                activateServicesRequestDto.setSubscription(subscriptionDto.getCode());
                ServicesToActivateDto servicesToActivateDto = new ServicesToActivateDto();
                ServiceToActivateDto serviceAboToActivateDto = new ServiceToActivateDto();
                ServiceToActivateDto serviceRemToActivateDto = new ServiceToActivateDto();
                List<ServiceToActivateDto> listServiceToActivateDto = new ArrayList<>();
                // activate Services
                serviceAboToActivateDto.setCode(paramBeanFactory.getInstance().getProperty("ekko.serviceAboCode", "SE_EKKO_ABO"));
                serviceAboToActivateDto.setQuantity(BigDecimal.ONE);
                serviceAboToActivateDto.setSubscriptionDate(subscriptionDto.getSubscriptionDate());

                // The second service is activated only when a line carried CH_REC_EKKO_ABO_REM. It
                // is added to the list before the main service.
                if(srvRemiseToActivate) {
                    serviceRemToActivateDto.setCode(paramBeanFactory.getInstance().getProperty("ekko.serviceRemCode", "SE_EKKO_ABO_REM"));
                    serviceRemToActivateDto.setQuantity(BigDecimal.ONE);
                    serviceRemToActivateDto.setSubscriptionDate(subscriptionDto.getSubscriptionDate());
                    listServiceToActivateDto.add(serviceRemToActivateDto);
                }
                listServiceToActivateDto.add(serviceAboToActivateDto);
                servicesToActivateDto.setService(listServiceToActivateDto);

                activateServicesRequestDto.setServicesToActivateDto(servicesToActivateDto);

                // Services are activated only after createOrUpdate, because the request refers to
                // the subscription by code.
                subscriptionApi.activateServices(activateServicesRequestDto);
            }

            // One-shot charges are applied on both branches, after the CH_OS cancellation above,
            // so the operations created here are not cancelled by it.
            for(String chargeCode : listChargeToApply) {
                ApplyOneShotChargeInstanceRequestDto applyOneShotChargeInstanceRequestDto = new ApplyOneShotChargeInstanceRequestDto();
                applyOneShotChargeInstanceRequestDto.setOneShotCharge(chargeCode);
                applyOneShotChargeInstanceRequestDto.setSubscription(subscriptionDto.getCode());
                // The operation date is the order's subscription date, not the current date.
                applyOneShotChargeInstanceRequestDto.setOperationDate(orderEkkoDto.getSubscriptionDate());
                subscriptionApi.applyOneShotChargeInstance(applyOneShotChargeInstanceRequestDto);
            }

            // Reloaded by code because on creation the subscription argument is null, and its id
            // is needed in the query below.
            Subscription newSubscription = subscriptionService.findByCode(subscriptionDto.getCode());
            // Cancel OPEN WO where amountWithoutTax = 0.00
            String updateQuery = "select wo.id from WalletOperation wo where wo.status = 'OPEN' AND wo.amountWithoutTax = 0.00 AND wo.subscription.id="
                    + newSubscription.getId();
            // This runs after the one-shot charges are applied, so open operations just created
            // with a zero amount without tax are also cancelled.
            List<Long> toCancelWosIds = (List<Long>) walletOperationService.executeSelectQuery(updateQuery, null);
            log.info("cancelWalletOperations:" + toCancelWosIds.size());
            walletOperationService.cancelWalletOperations(toCancelWosIds);

            // Last step. It does nothing on creation, because the subscription argument is null
            // there.
            updateSubscriptionOnDateChange(orderEkkoDto, subscription);
            return;
        } catch (Exception e) {
            // The original exception type is lost here. Only its message reaches processOrder's
            // status.
            e.printStackTrace();
            throw new BusinessException(e.getMessage());
        }
    }

    // When an existing subscription's stored date differs from the order's date, recurring billing
    // is realigned: open CH_REC operations are cancelled, and service instances and recurring
    // charge instances are moved to the new date and charged again. Open operations duplicating an
    // already treated start date are then cancelled, and open one-shot operations are redated.
    private void updateSubscriptionOnDateChange(OrderEkkoDto orderEkkoDto, Subscription subscription) {
        if (subscription != null && subscription.getSubscriptionDate().getTime() != orderEkkoDto.getSubscriptionDate().getTime()) {
            // cancel REC
            String queryOpenWos = "select wo.id from WalletOperation wo where wo.code like 'CH_REC%' and wo.status='OPEN' and wo.subscription.id="
                    + subscription.getId();

            // Only OPEN recurring operations are cancelled here. Those already treated stay and
            // are used further down.
            List<Long> openWosIds = (List<Long>) walletOperationService.executeSelectQuery(queryOpenWos, null);
            log.info("cancelWalletOperations:" + openWosIds.size());
            walletOperationService.cancelWalletOperations(openWosIds);
            // set new subscription date for si
            List<ServiceInstance> serviceInstances = findWithRecurringCharges(subscription.getCode());
            for (ServiceInstance serviceInstance : serviceInstances) {
                serviceInstance.setSubscriptionDate(orderEkkoDto.getSubscriptionDate());
                serviceInstanceService.update(serviceInstance);
            } 
            // reset the charge dates of recurring charges and apply them again
            List<ChargeInstance> recurringCharges = findRecurringCharges(subscription.getCode());
            for (ChargeInstance chargeInstance : recurringCharges) {
                // Only RecurringChargeInstance entries get their dates reset, but every charge in
                // the list is applied again below.
                if(chargeInstance instanceof RecurringChargeInstance) {
                    RecurringChargeInstance recurringCharge = (RecurringChargeInstance) chargeInstance;
                    // set to null for reinitialisation
                    recurringCharge.setNextChargeDate(null);
                    recurringCharge.setChargedToDate(null);
                    recurringCharge.setChargeDate(null);
                    // set subscription date with the new date
                    recurringCharge.setSubscriptionDate(orderEkkoDto.getSubscriptionDate());
                    recurringChargeInstanceService.update(recurringCharge);
                }
                // The charge is applied again with the current time. The dates cleared above and
                // the new subscription date are saved first, so the charge starts again from the
                // new date.
                recurringChargeInstanceService.applyRecurringCharge(chargeInstance.getId(), new Date(), false);
            }
            // Built after the reapplication. For each treated recurring operation, open recurring
            // operations with the same start date are collected, so a period that already has a
            // treated operation does not keep a second open one.
            String queryTreatedWos = "SELECT wo FROM WalletOperation wo WHERE wo.code LIKE 'CH_REC%' AND wo.status='TREATED' AND wo.subscription.id=" + subscription.getId();
            List<WalletOperation> treatedWos = (List<WalletOperation>) walletOperationService.executeSelectQuery(queryTreatedWos, null);
            List<Long> idsToCancel = new ArrayList<>();
            for (WalletOperation treatedWo : treatedWos) {
                String queryOpenWosToCancel = "SELECT wo.id FROM WalletOperation wo WHERE wo.code LIKE 'CH_REC%' AND wo.status='OPEN'" + 
                                            " AND wo.startDate='" + treatedWo.getStartDate() + 
                                            "' AND wo.subscription.id=" + subscription.getId();
                List<Long> openWos = (List<Long>) walletOperationService.executeSelectQuery(queryOpenWosToCancel, null);
                idsToCancel.addAll(openWos);
            }
            // Cancel the previouslyfound wallet operations
            walletOperationService.cancelWalletOperations(idsToCancel);
            // find the UPF OPEN WO for present subscription and update their operation date like the new subscription date
            String queryUPFOpenWos = "Select wo From WalletOperation wo Where wo.code like 'CH_OS%' and wo.status='OPEN' and wo.subscription.id=" + subscription.getId();
                // Open one-shot operations keep their amounts and only take the new subscription
                // date as operation date.
                List<WalletOperation> upfOpenedWOs = (List<WalletOperation>) walletOperationService.executeSelectQuery(queryUPFOpenWos, null);
                for (WalletOperation upfOpenedWO : upfOpenedWOs) {
                upfOpenedWO.setOperationDate(orderEkkoDto.getSubscriptionDate());
                walletOperationService.update(upfOpenedWO);
            }
        }
    }

    // Validates one order line. It throws when an amount has more than two decimals or when the
    // amount without tax plus the tax differs from the amount with tax. When a rate is given and
    // the tax it implies differs from the sent tax, it only records warningMsg.
    private void checkLineOrderAmounts(LineOrderEkkoDto lineDto) throws BusinessException {
        BigDecimal ht, tva, ttc, taxRate = null, expectedTVA = null;
        try {
            // The three amount getters must not return null: the resulting NullPointerException is
            // not caught here. BigDecimal.valueOf goes through the double's shortest decimal form,
            // so 19.99 stays 19.99 instead of its long binary expansion. It throws
            // NumberFormatException for NaN or infinite values, which the catch turns into a
            // business error.
            ht = BigDecimal.valueOf(lineDto.getAmountWithoutTax().doubleValue());
            tva = BigDecimal.valueOf(lineDto.getAmountTax().doubleValue());
            ttc = BigDecimal.valueOf(lineDto.getAmountWithTax().doubleValue());
            if (lineDto.getTaxRate() != null) {
                taxRate = BigDecimal.valueOf(lineDto.getTaxRate().doubleValue());
            }
        } catch (NumberFormatException e) {
            throw new BusinessException("Incoherent amounts for order line " + lineDto.getChargeCode() + ": Number format error!");
        }
    
        // Calculate tax amount based on taxRate if it is available
        if (taxRate != null) {
            // The rate is a percentage: 20 becomes 0.2. Dividing by 100 always ends, so no
            // rounding mode is needed.
            BigDecimal decimalTaxRate = taxRate.divide(BigDecimal.valueOf(100));
            // Example: amount without tax 19.99 at rate 5.5 gives 19.99 × 0.055 = 1.09945, which
            // HALF_UP at two decimals makes 1.10.
            expectedTVA = ht.multiply(decimalTaxRate).setScale(2, RoundingMode.HALF_UP);
        }
    
        // Check the number of decimals
        if (Math.max(0, ht.stripTrailingZeros().scale()) > 2 || Math.max(0, tva.stripTrailingZeros().scale()) > 2 || Math.max(0, ttc.stripTrailingZeros().scale()) > 2) {
            throw new BusinessException("Incoherent amounts for order line " + lineDto.getChargeCode() + ": Amounts with more than 2 decimals!");
        }
    
        // Check if HT + TVA == TTC
        if (ht.add(tva).compareTo(ttc) != 0) {
            throw new BusinessException("Incoherent amounts for order line " + lineDto.getChargeCode() + ": HT+TVA != TTC");
        }
    
        // Check if the expected tax amount matches the provided tax amount
        if (taxRate != null && expectedTVA != null) {
            // A mismatch does not reject the line: the order is still saved, and processOrder
            // later reports WARNING.
            if (expectedTVA.compareTo(tva) != 0) {
                warningMsg = "Incoherent tax percent for order line " + lineDto.getChargeCode() + ": Expected TVA does not match provided TVA.";
            }
        }
    }    


    private boolean isMatchedWithPayment(RecordedInvoice recordedInvoice) {
        recordedInvoice = recordedInvoiceService.findById(recordedInvoice.getId(), Arrays.asList("matchingAmounts"));

        if (recordedInvoice.getMatchingStatus() == MatchingStatusEnum.L || recordedInvoice.getMatchingStatus() == MatchingStatusEnum.P) {
            List<MatchingAmount> matchingAmounts = recordedInvoice.getMatchingAmounts();
            log.trace("matchingAmounts:" + matchingAmounts);
            for (MatchingAmount ma : recordedInvoice.getMatchingAmounts().get(0).getMatchingCode().getMatchingAmounts()) {
                log.trace("ma.getAccountOperation() id:{} , occ code:{}", ma.getAccountOperation().toString(), ma.getAccountOperation().getCode());
                if (!(ma.getAccountOperation() instanceof Payment) && (ma.getAccountOperation() instanceof Refund)) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    // Creates an ADJ invoice that copies the given invoice's lines and amounts and is linked to it
    // both ways. It generates the adjustment's recorded invoice and returns that recorded
    // invoice's id, which callers pair with the source invoice's recorded invoice.
    private Long createAvoir(Invoice invoice) throws BusinessException {
        try {
            InvoiceDto invoiceDto = invoiceApi.find(invoice.getId(), null, null, true);
            invoiceDto.setInvoiceType("ADJ");
            // The id and number are cleared, and the date set to now, so the copied DTO carries
            // none of the source invoice's identity.
            invoiceDto.setInvoiceId(null);
            invoiceDto.setInvoiceNumber(null);
            invoiceDto.setInvoiceDate(new Date());
            invoiceDto.setInvoiceMode(InvoiceModeEnum.DETAILLED);
            // The source invoice id is added to the links in the DTO. The reverse link is added on
            // the source entity near the end.
            invoiceDto.getListInvoiceIdToLink().add(invoice.getId());
            invoiceDto.setAmountWithTax(invoice.getAmountWithTax());
            invoiceDto.setAmountTax(invoice.getAmountTax());
            invoiceDto.setAmountWithoutTax(invoice.getAmountWithoutTax());
            org.cyberix.api.dto.invoice.CreateInvoiceResponseDto result = invoiceApi.create(invoiceDto);

            Invoice adjInvoice = invoiceService.findById(result.getInvoiceId(), Arrays.asList("invoiceType", "orders", "billingAccount"));
            // The amount with tax and the subscription are set on the stored entity before the
            // recorded invoice is generated from it.
            adjInvoice.setAmountWithTax(invoice.getAmountWithTax());
            adjInvoice.setSubscription(invoice.getSubscription());
            recordedInvoiceService.generateRecordedInvoice(adjInvoice);
            invoiceService.updateNoCheck(adjInvoice);
            final BigDecimal[] balance = {BigDecimal.ZERO};
            // With the defaults, the balance is limited to operations due by the adjustment's
            // invoice date, and litigated operations are left out.
            boolean isBalanceDue = ParamBean.getInstance().getPropertyAsBoolean("invoice.balance.limitByDueDate", true);
            boolean isBalanceLitigation = ParamBean.getInstance().getPropertyAsBoolean("invoice.balance.includeLitigation", false);
            if (isBalanceLitigation) {
                balance[0] = customerAccountService.customerAccountBalanceDue(adjInvoice.getBillingAccount().getCustomerAccount(), isBalanceDue ? adjInvoice.getInvoiceDate() : null);
            } else {
                balance[0] = customerAccountService.customerAccountBalanceDueWithoutLitigation(adjInvoice.getBillingAccount().getCustomerAccount(), isBalanceDue ? adjInvoice.getInvoiceDate() : null);
            }

            // Example: a balance of 12.345 rounds to 12.35, and adding an amount with tax of 30.00
            // gives a net to pay of 42.35.
            adjInvoice.setNetToPay(round(round(balance[0]).add(adjInvoice.getAmountWithTax())));

            // Reloaded with linkedInvoices fetched so the adjustment can be added to the source
            // invoice's collection.
            invoice = invoiceService.findById(invoice.getId(), Arrays.asList("linkedInvoices"));
            invoice.getLinkedInvoices().add(adjInvoice);
            invoiceService.updateNoCheck(invoice);

            // The recorded invoice read here is the one generated for the adjustment above.
            return adjInvoice.getRecordedInvoice().getId();
        } catch (Exception e) {
            // Any failure is reduced to a BusinessException with the original message, which
            // createOrUpdateSubscription wraps again the same way.
            e.printStackTrace();
            throw new BusinessException(e.getMessage());
        }
    }

    @Override
    public ActionStatus applyCharges(ApplyChargesEkkoDto applyChargesEkkoDto) {
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            log.info("ApplyChargesEkkoDto :" + applyChargesEkkoDto);
            // The subscription is found by order number. Unlike processOrder, this does not create
            // one.
            Subscription subscription = subscriptionService.findByCode(applyChargesEkkoDto.getOrderNumber());
            if (subscription == null) {
                throw new EntityDoesNotExistsException(Subscription.class, applyChargesEkkoDto.getOrderNumber());
            }
            // Both maps are read from the subscription and changed in place. The subscription must
            // already hold both custom fields, as written by an order with lines, or the put calls
            // below fail on null and the request returns an error.
            Map<String, Double> cfPrices = (Map<String, Double>) subscription.getCfValue(CF_SUB_PRICES);
            Map<String, String> cfLabels = (Map<String, String>) subscription.getCfValue(CF_SUB_LABELS);
            // The same key scheme as processOrder is used, so a line with an existing charge code
            // replaces that code's stored amounts and label.
            for (LineOrderEkkoDto lineDto : applyChargesEkkoDto.getLines()) {

                // Set prices into customFields
                cfPrices.put(lineDto.getChargeCode() + "_HT", lineDto.getAmountWithoutTax());
                cfPrices.put(lineDto.getChargeCode() + "_T", lineDto.getAmountTax());
                cfPrices.put(lineDto.getChargeCode() + "_TTC", lineDto.getAmountWithTax());
                if (lineDto.getTaxRate() != null) {
                    cfPrices.put(lineDto.getChargeCode() + "_TX", lineDto.getTaxRate());
                }
                // Set labels into customFields
                cfLabels.put(lineDto.getChargeCode(), lineDto.getLabel());
            }
            // Prices and labels are saved before any charge is applied.
            subscription.setCfValue(CF_SUB_PRICES, cfPrices);
            subscription.setCfValue(CF_SUB_LABELS, cfLabels);
            subscriptionService.updateNoCheck(subscription);
            // Only lines whose code starts with CH_OS are applied, dated with the request's
            // operation date. Other lines only update the stored maps.
            for (LineOrderEkkoDto lineDto : applyChargesEkkoDto.getLines()) {                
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

    // Assigns the given billing cycle to every subscription of the user account found by customer
    // code. Having no subscription, or an unknown cycle code, is an error, and all lookups finish
    // before any subscription is changed.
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

            List<Subscription> listSubs = subscriptionService.listByUserAccount(ua);
            if (listSubs == null || listSubs.isEmpty()) {
                // A plain Exception, which processException turns into the failure status like the
                // other errors.
                throw new Exception("No contracts for CustomerCode:" + invoicingEkkoDto.getCustomerCode());
            }

            BillingCycle bc = billingCycleService.findByCode(billingCycleCode);
            if (bc == null) {
                throw new EntityDoesNotExistsException(BillingCycle.class, billingCycleCode);
            }

            // Each subscription is updated on its own, whatever cycle it had before.
            for (Subscription sub : listSubs) {
                sub.setBillingCycle(bc);
                subscriptionService.updateNoCheck(sub);
            }

        } catch (Exception e) {
            processException(e, result);
        }
        return result;
    }

    // Rounds to two decimals HALF_UP without stripping trailing zeros, so 5 becomes 5.00.
    private BigDecimal round(BigDecimal amount) {
        return round(amount, false);
    }

    // A null amount counts as zero. Example: 2.345 becomes 2.35 and -2.345 becomes -2.35, because
    // HALF_UP rounds ties away from zero. With stripTrailingZeros, 2.50 is returned as 2.5.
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
        // Moves every subscription of the customer to the NO_INVOICING cycle.
        return updateInvoicing(invoicingEkkoDto, BC_NO_INVOICING);
    }

    @Override
    public ActionStatus enableInvoicing(InvoicingEkkoDto invoicingEkkoDto) {
        // Moves every subscription of the customer to the MENSUEL cycle.
        return updateInvoicing(invoicingEkkoDto, BC_INVOICING);
    }

    // Pairs exactly two account operations under one matching of type A, for the account
    // identified by caCode.
    private void matching(Long ao1Id, Long ao2Id, String caCode) throws BusinessException, NoAllOperationUnmatchedException, UnbalanceAmountException {

        List<Long> aoIdsToMatch = new ArrayList<>();
        aoIdsToMatch.add(ao1Id);
        aoIdsToMatch.add(ao2Id);
        matchingCodeService.matchOperations(null, caCode, aoIdsToMatch, null, MatchingTypeEnum.A);
    }

    @Override
    public ActionStatus terminateRecurringServices(TerminationRequestDto terminationRequest) {
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            // subscriptionCode is required. The termination reason must exist as an entity and
            // must also be RETRACT or RESIL; any other existing reason fails after the lookups.
            if (terminationRequest == null || StringUtils.isBlank(terminationRequest.getSubscriptionCode())) {
                throw new MissingParameterException("subscriptionCode");
            }
            Subscription subscription = subscriptionService.findByCode(terminationRequest.getSubscriptionCode(), Arrays.asList("serviceInstances"));
            if (subscription == null) {
                throw new EntityDoesNotExistsException(Subscription.class, terminationRequest.getSubscriptionCode());
            }
            SubscriptionTerminationReason terminationReason = terminationReasonService.findByCode(terminationRequest.getTerminationReason());
            if (terminationReason == null) {
                throw new EntityDoesNotExistsException(SubscriptionTerminationReason.class, terminationRequest.getTerminationReason());
            }

            // RETRACT terminates, at the requested date, the service instances that have recurring
            // charges. It then cancels or credits the subscription's UPF and REC invoices and
            // cancels all its open wallet operations.
            if ("RETRACT".equals(terminationRequest.getTerminationReason())) {
                // Set the date of contract retraction
                TerminateSubscriptionServicesRequestDto terminateSubscriptionDto = new TerminateSubscriptionServicesRequestDto();
                terminateSubscriptionDto.setTerminationDate(terminationRequest.getTerminationDate());
                terminateSubscriptionDto.setTerminationReason(terminationReason.getCode());
                terminateSubscriptionDto.setSubscriptionCode(subscription.getCode());
                // The join behind this list can repeat a service instance, so the same service
                // code may appear more than once.
                List<ServiceInstance> serviceInstancesWithCharges = findWithRecurringCharges(terminationRequest.getSubscriptionCode());
                List<String> serviceCodes = serviceInstancesWithCharges.stream()
                                                    .map(BusinessEntity::getCode)
                                                    .collect(Collectors.toList());
                terminateSubscriptionDto.setServices(serviceCodes);
                subscriptionApi.terminateServices(terminateSubscriptionDto);

                handleInvoicesAfterRetraction(subscription);
            } else if ("RESIL".equals(terminationRequest.getTerminationReason())) {
                // Set the date of contract resiliation
                TerminateSubscriptionServicesRequestDto terminateSubscriptionDto = new TerminateSubscriptionServicesRequestDto();
                // RESIL terminates the same services. invoiceShouldBeAdjustedOrCanceled calls
                // setTime on this date, so it must not be null on this path.
                terminateSubscriptionDto.setTerminationDate(terminationRequest.getTerminationDate());
                terminateSubscriptionDto.setTerminationReason(terminationReason.getCode());
                terminateSubscriptionDto.setSubscriptionCode(subscription.getCode());
                List<ServiceInstance> serviceInstancesWithCharges = findWithRecurringCharges(terminationRequest.getSubscriptionCode());
                List<String> serviceCodes = serviceInstancesWithCharges.stream()
                                                    .map(BusinessEntity::getCode)
                                                    .collect(Collectors.toList());
                terminateSubscriptionDto.setServices(serviceCodes);
                subscriptionApi.terminateServices(terminateSubscriptionDto);

                // Invoices are handled before wallet operations, and only open operations starting
                // after the termination date are cancelled.
                adjustInvoicesBasedOnResiliation(subscription, terminationRequest.getTerminationDate());
                adjustWalletOperations(subscription, terminationRequest.getTerminationDate(), "TERMINATION");
            } else {
                throw new BusinessException("Unknown termination reason: " + terminationRequest.getTerminationReason());
            }
        } catch (Exception e) {
            processException(e, result);
        }
        return result;
    }

    // Invoices with no recorded invoice are cancelled outright. The others, unless their type is
    // ADJ, get an adjustment invoice through createAvoir. Unlike the order update path, the
    // adjustments created here are not matched against the source invoices.
    private void handleInvoicesAfterRetraction(Subscription subscription) {
        // Handle REC and UPF invoices
        List<Invoice> issuedInvoices = findInvoicesRECOrUPFBySubscription(subscription);
        
        if (!issuedInvoices.isEmpty()) {
            for (Invoice invoice : issuedInvoices) {
                if (invoice.getRecordedInvoice() == null) {
                    invoiceService.cancelInvoice(invoice, false);
                } else {
                    if (!invoice.getInvoiceType().getCode().equals("ADJ")) {
                        createAvoir(invoice);
                    }
                }
            }
        }
        // The null date is not used by the RETRACTION branch of adjustWalletOperations.
        adjustWalletOperations(subscription, null, "RETRACTION");
    }

    // With RETRACTION, every open wallet operation of the subscription is cancelled. Any open
    // rated transaction linked to any of its operations, open or not, is also cancelled. With
    // TERMINATION, only open operations starting strictly after the date are cancelled. Any other
    // reason changes nothing. The reason string is stored as the reject reason.
    private void adjustWalletOperations(Subscription subscription, Date terminationDate, String adjustmentReason) {
        List<WalletOperation> walletOperations = findWalletOperationsBySubscription(subscription);
        // When no date is given, the current time stands in. Only the TERMINATION branch reads it.
        Date comparisonDate = terminationDate != null ? terminationDate : new Date();
        for (WalletOperation wo : walletOperations) {
            // The status comes from the listed entity, before the retraction branch reloads it.
            boolean isOpen = wo.getStatus().equals(WalletOperationStatusEnum.OPEN);
            boolean requiresAdjustment = false;
            
            if ("RETRACTION".equals(adjustmentReason)) {
                requiresAdjustment = true;
                // Reloaded to fetch the linked rated transaction, which the retraction must cancel
                // along with the operation.
                wo = walletOperationService.findById(wo.getId(), Arrays.asList("ratedTransaction"));
                if (wo.getRatedTransaction() != null) {
                    if (wo.getRatedTransaction().getStatus().equals(RatedTransactionStatusEnum.OPEN)) {
                        RatedTransaction rt = wo.getRatedTransaction();
                        rt.setStatus(RatedTransactionStatusEnum.CANCELED);
                        ratedTransactionService.update(rt);
                    }
                }
            } else if ("TERMINATION".equals(adjustmentReason)) {
                // Example: an operation starting one day after the termination date is cancelled.
                // One starting at exactly the termination instant, or with no start date, is kept.
                requiresAdjustment = wo.getStartDate() != null && wo.getStartDate().after(comparisonDate);
            }
            
            if (isOpen && requiresAdjustment) {
                wo.setStatus(WalletOperationStatusEnum.CANCELED);
                wo.setRejectReason(adjustmentReason);
                walletOperationService.update(wo);
            }
        }
    }

    // Only REC invoices of the subscription are checked, one by one.
    private void adjustInvoicesBasedOnResiliation(Subscription subscription, Date resiliationDate) {
        List<Invoice> recInvoices = findRECInvoicesBySubscription(subscription);
        
        for (Invoice invoice : recInvoices) {
            adjustOrCancelFutureInvoices(invoice, resiliationDate);
        }
    }

    // Only an invoice past the end of the termination month that has no recorded invoice is
    // cancelled. Invoices with a recorded invoice are left unchanged.
    private void adjustOrCancelFutureInvoices(Invoice invoice, Date resiliationDate) {
        if (invoiceShouldBeAdjustedOrCanceled(invoice, resiliationDate)) {
            if (invoice.getRecordedInvoice() == null) {
                invoiceService.cancelInvoice(invoice, false);
            } 
        }
    }

    private boolean invoiceShouldBeAdjustedOrCanceled(Invoice invoice, Date resiliationDate) {
        Calendar calResiliation = Calendar.getInstance();
        calResiliation.setTime(resiliationDate);
        // The day moves to the last day of the month, but the time of day from the termination
        // date is kept, in the default time zone. Example: a termination on the 10th at 14:00 in a
        // 30-day month gives the 30th at 14:00.
        calResiliation.set(Calendar.DAY_OF_MONTH, calResiliation.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date endOfResiliationMonth = calResiliation.getTime();

        // With that example, an invoice dated the 30th at 15:00 or in the following month
        // qualifies, while one dated the 30th at 13:00 does not.
        boolean endsAfterResiliationMonth = invoice.getInvoiceDate().after(endOfResiliationMonth);
        return endsAfterResiliationMonth;
    }
    
    // Returns the subscription's UPF and REC invoices with their type fetched, so callers can read
    // the type code without another load. Errors are logged and rethrown as BusinessException.
    public List<Invoice> findInvoicesRECOrUPFBySubscription(Subscription subscription) {
        try {
            String jpql = "SELECT inv FROM Invoice inv " + 
                          "JOIN FETCH inv.invoiceType " + 
                          "WHERE inv.subscription.id = :subId " +
                          "AND (inv.invoiceType.code = 'UPF' OR inv.invoiceType.code = 'REC')";
            TypedQuery<Invoice> query = invoiceService.getEntityManager().createQuery(jpql, Invoice.class);
            query.setParameter("subId", subscription.getId());
            return query.getResultList();
        } catch (Exception ex) {
            log.error("Error retrieving UPF or REC invoices for subscription " + subscription.getCode() + ": " + ex.getMessage(), ex);
            throw new BusinessException("Error retrieving UPF or REC invoices for subscription: " + ex.getMessage());
        }
    }

    // Returns only the subscription's REC invoices, with their type fetched in the same query.
    public List<Invoice> findRECInvoicesBySubscription(Subscription subscription) {
        try {
            String jpql = "SELECT inv FROM Invoice inv " + 
                        "JOIN FETCH inv.invoiceType " + 
                        " WHERE inv.invoiceType.code = :type AND inv.subscription.id = :subId";
            TypedQuery<Invoice> query = invoiceService.getEntityManager().createQuery(jpql, Invoice.class);
            query.setParameter("type", "REC");
            query.setParameter("subId", subscription.getId());
            return query.getResultList();
        } catch (Exception ex) {
            log.error("Error retrieving REC invoices for subscription " + subscription.getCode() + ": " + ex.getMessage(), ex);
            throw new BusinessException("Error retrieving REC invoices for subscription: " + ex.getMessage());
        }
    }

    // Returns wallet operations of every status. Callers filter by status themselves.
    public List<WalletOperation> findWalletOperationsBySubscription(Subscription subscription) {
        try {
            String jpql = "SELECT wo FROM WalletOperation wo WHERE wo.subscription.id = :subId";
            TypedQuery<WalletOperation> query = walletOperationService.getEntityManager().createQuery(jpql, WalletOperation.class);
            query.setParameter("subId", subscription.getId());
            return query.getResultList();
        } catch (Exception ex) {
            log.error("Error retrieving wallet operations for subscription " + subscription.getCode() + ": " + ex.getMessage(), ex);
            throw new BusinessException("Error retrieving wallet operations for subscription: " + ex.getMessage());
        }
    }

    // The inner join keeps only service instances that have at least one recurring charge
    // instance. Without DISTINCT, an instance is returned once per such charge.
    public List<ServiceInstance> findWithRecurringCharges(String subscriptionCode) {
        return serviceInstanceService.getEntityManager()
                .createQuery("SELECT si FROM ServiceInstance si JOIN si.chargeInstances ci WHERE si.subscription.code = :subscriptionCode AND ci.chargeType = 'R'", ServiceInstance.class)
                .setParameter("subscriptionCode", subscriptionCode)
                .getResultList();
    }
    
    // Returns charge instances of type R across all service instances of the subscription. The
    // caller still checks for RecurringChargeInstance before casting.
    public List<ChargeInstance> findRecurringCharges(String subscriptionCode) {
        return recurringChargeInstanceService.getEntityManager()
                .createQuery("SELECT ci FROM ServiceInstance si JOIN si.chargeInstances ci " +
                            "WHERE si.subscription.code = :subscriptionCode AND ci.chargeType = 'R'", ChargeInstance.class)
                .setParameter("subscriptionCode", subscriptionCode)
                .getResultList();
    }

}
