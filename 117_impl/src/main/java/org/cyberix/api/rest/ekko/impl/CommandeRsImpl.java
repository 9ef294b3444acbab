/*
 * Handles order, charge, invoicing and termination requests by mapping them onto subscriptions,
 * services, wallet operations, invoices and matchings. An order goes through process, which either
 * creates a subscription and activates its services or updates it, credits its UPF invoices with
 * ADJ invoices and matches each pair. Order line amounts go into the CF_SUB_PRICES and
 * CF_SUB_LABELS custom fields, and applyCharges later merges further lines into those same fields.
 * Termination ends the services that carry charge instances of type 'R', then cancels or credits
 * invoices and cancels open wallet operations. The warningMsg field carries a non-fatal warning
 * from the line checks to the end of process.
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
import org.cyberix.model.payments.MatchingAmount;
import org.cyberix.model.payments.MatchingStatusEnum;
import org.cyberix.model.payments.MatchingTypeEnum;
import org.cyberix.model.payments.Payment;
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
 * The bean is request scoped, so warningMsg lives only for one request and one call to process
 * cannot see another call's warning.
 */
@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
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

    // Custom field codes that createOrUpdateSubscription writes on the subscription and that
    // applyCharges reads back and merges into.
    private static final String CF_SUB_PRICES = "CF_SUB_PRICES";
    private static final String CF_SUB_PAY_METHOD = "CF_SUB_PAY_METHOD";
    private static final String CF_SUB_LABELS = "CF_SUB_LABELS";
    private static final String CF_SUB_DATE_INSTALL = "CF_SUB_DATE_INSTALL";
    // Billing cycle codes that enableInvoicing and disableInvoicing assign to every subscription
    // of a customer.
    private static final String BC_INVOICING = "MENSUEL";
    private static final String BC_NO_INVOICING = "NO_INVOICING";
    private static final String TR_SIMPLE = "SIMPLE_REASON";

    // Set by checkLineOrderAmounts when a tax amount disagrees with its rate, and read at the end
    // of process to turn SUCCESS into WARNING; process clears it first.
    private String warningMsg;

    @Override
    public ActionStatus process(OrderEkkoDto orderEkkoDto) {
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        // Clears the field so that only warnings raised while handling this order reach the
        // returned status.
        warningMsg = null;
        try {
            log.info("OrderEkkoDto :" + orderEkkoDto);
            UserAccount userAccount = userAccountService.findByCode(orderEkkoDto.getCustomerCode());
            if (userAccount == null) {
                throw new EntityDoesNotExistsException(UserAccount.class, orderEkkoDto.getCustomerCode());
            }
            // The billing cycle comes from the customer's billing account, not from the request,
            // and both entities are refreshed or loaded before use.
            BillingAccount ba = billingAccountService.refreshOrRetrieve(userAccount.getBillingAccount());
            BillingCycle bc = billingCycleService.refreshOrRetrieve(ba.getBillingCycle());
            // Fetches serviceInstances and userAccount with the subscription because the update
            // path reads subscription.getUserAccount() and its billing account.
            Subscription subscription = subscriptionService.findByCode(orderEkkoDto.getOrderNumber(), Arrays.asList("serviceInstances", "userAccount"));
            if (subscription == null) {
                createSubscription(orderEkkoDto, bc);
            } else {
                updateSubscription(orderEkkoDto, subscription, bc);
            }
        } catch (Exception e) {
            processException(e, result);
        }

        // A warning only replaces a SUCCESS status. If processException has already set a failure,
        // the error message is kept and the warning is dropped.
        if (warningMsg != null && result.getStatus() == ActionStatusEnum.SUCCESS) {
            result.setStatus(ActionStatusEnum.WARNING);
            result.setMessage(warningMsg);
        }
        return result;
    }

    // Thin entry point for an existing subscription; all the work is in
    // createOrUpdateSubscription.
    private void updateSubscription(OrderEkkoDto orderEkkoDto, Subscription subscription, BillingCycle bc) throws BusinessException {
        createOrUpdateSubscription(orderEkkoDto, subscription, bc);
    }

    // Thin entry point for a new subscription; passing null makes createOrUpdateSubscription take
    // its creation branch.
    private void createSubscription(OrderEkkoDto orderEkkoDto, BillingCycle bc) throws BusinessException {
        createOrUpdateSubscription(orderEkkoDto, null, bc);
    }

    // A null subscription means creation. The method builds a SubscriptionDto with custom fields,
    // saves it, then takes one of two paths: on update it cancels CH_OS wallet operations and
    // credits UPF invoices, and on creation it activates services. After that it applies one-shot
    // charges, cancels zero-amount open operations and handles a change of start date. Any failure
    // is rethrown as a BusinessException that carries only the message.
    private void createOrUpdateSubscription(OrderEkkoDto orderEkkoDto, Subscription subscription, BillingCycle bc) throws BusinessException {
        try {
            SubscriptionDto subscriptionDto = new SubscriptionDto();
            subscriptionDto.setCode(orderEkkoDto.getOrderNumber());
            subscriptionDto.setUserAccount(orderEkkoDto.getCustomerCode());
            subscriptionDto.setBillingCycle(bc.getCode());
            // The seller and offer come from configuration, falling back to "EKKO" and "OF_EKKO"
            // when the properties are not set.
            subscriptionDto.setSeller(paramBeanFactory.getInstance().getProperty("ekko.sellerCode", "EKKO"));
            subscriptionDto.setOfferTemplate(paramBeanFactory.getInstance().getProperty("ekko.offerCode", "OF_EKKO"));

            if (subscription == null) {
                subscriptionDto.setSubscriptionDate(orderEkkoDto.getSubscriptionDate());
            } else {
                // On update, the order's start date may not be after an existing termination date.
                // The dates are compared with before(), so an equal date is accepted.
                if (subscription.getTerminationDate() != null && subscription.getTerminationDate().before(orderEkkoDto.getSubscriptionDate())) {
                    throw new BusinessException("Subscription start date (" + orderEkkoDto.getSubscriptionDate() + ") cannot be later than the termination date of the subscription ("
                            + subscription.getTerminationDate());
                } else {
                    subscriptionDto.setSubscriptionDate(orderEkkoDto.getSubscriptionDate());
                }
            }

            // Custom fields sent by the caller are kept, and the four computed fields are appended
            // to the same list; a new list is used when none was sent.
            List<CustomFieldDto> listCf = orderEkkoDto.getCustomFields() == null ? null : orderEkkoDto.getCustomFields().getCustomField();
            if (listCf == null) {
                listCf = new ArrayList<>();
            }

            // Linked maps keep the values in order-line order. A charge code repeated on two lines
            // overwrites the earlier line's entries.
            LinkedHashMap<String, CustomFieldValueDto> mapPricesValue = new LinkedHashMap<>();
            LinkedHashMap<String, CustomFieldValueDto> mapLabelsValue = new LinkedHashMap<>();
            List<String> listChargeToApply = new ArrayList<>();
            boolean srvRemiseToActivate = false;
            for (LineOrderEkkoDto lineDto : orderEkkoDto.getLines()) {
                // On update, lines whose charge code starts with "CH_REC" are skipped completely.
                // They are neither checked nor written into the price and label maps.
                if (subscription != null && lineDto.getChargeCode().startsWith("CH_REC")) {
                    continue;
                }
                // May throw for incoherent amounts, which aborts the whole order before anything
                // is saved through subscriptionApi, or may only set warningMsg.
                checkLineOrderAmounts(lineDto);
                // This exact code makes creation activate a second service. It has no effect on
                // update, because CH_REC lines are skipped there.
                if ("CH_REC_EKKO_ABO_REM".equals(lineDto.getChargeCode())) {
                    srvRemiseToActivate = true;
                }
                // One-shot charges are only collected here. They are applied after the
                // subscription is saved, so that the subscription exists by then.
                if (lineDto.getChargeCode().startsWith("CH_OS")) {
                    listChargeToApply.add(lineDto.getChargeCode());
                }
                // preparing values map for CF_SUB_PRICES and CF_SUB_LABELS
                CustomFieldValueDto valPriceHT = new CustomFieldValueDto();
                valPriceHT.setValue(lineDto.getAmountWithoutTax());
                // Each line gives up to four price keys. For charge code CH_OS_X with 10.00
                // without tax, 2.00 tax, 12.00 with tax and a rate of 20, the map receives
                // CH_OS_X_HT=10.00, CH_OS_X_T=2.00, CH_OS_X_TTC=12.00 and CH_OS_X_TX=20.
                mapPricesValue.put(lineDto.getChargeCode() + "_HT", valPriceHT);

                CustomFieldValueDto valPriceTax = new CustomFieldValueDto();
                valPriceTax.setValue(lineDto.getAmountTax());
                mapPricesValue.put(lineDto.getChargeCode() + "_T", valPriceTax);

                CustomFieldValueDto valPriceTTC = new CustomFieldValueDto();
                valPriceTTC.setValue(lineDto.getAmountWithTax());
                mapPricesValue.put(lineDto.getChargeCode() + "_TTC", valPriceTTC);

                // The _TX key is written only when a tax rate is given, so a line without a rate
                // leaves that key absent.
                if (lineDto.getTaxRate() != null) {
                    CustomFieldValueDto valTaxRate = new CustomFieldValueDto();
                    valTaxRate.setValue(lineDto.getTaxRate());
                    mapPricesValue.put(lineDto.getChargeCode() + "_TX", valTaxRate);
                }

                CustomFieldValueDto valLabel = new CustomFieldValueDto();
                valLabel.setValue(lineDto.getLabel());
                // Labels are keyed by the bare charge code, with no suffix.
                mapLabelsValue.put(lineDto.getChargeCode(), valLabel);
            }
            // preparing custom fields
            if (!orderEkkoDto.getLines().isEmpty()) {
                CustomFieldsDto customFieldsDto = new CustomFieldsDto();
                // CF_SUB_PRICES
                CustomFieldDto cfPricesDto = new CustomFieldDto();
                cfPricesDto.setCode(CF_SUB_PRICES);
                cfPricesDto.setMapValue(mapPricesValue);
                listCf.add(cfPricesDto);
                // CF_SUB_LABELS
                CustomFieldDto cfLabelsDto = new CustomFieldDto();
                cfLabelsDto.setCode(CF_SUB_LABELS);
                cfLabelsDto.setMapValue(mapLabelsValue);
                listCf.add(cfLabelsDto);
                // CF_SUB_DATE_INSTALL
                CustomFieldDto cfDateInstallDto = new CustomFieldDto();
                cfDateInstallDto.setCode(CF_SUB_DATE_INSTALL);
                cfDateInstallDto.setDateValue(orderEkkoDto.getInstallationDate());
                listCf.add(cfDateInstallDto);
                // CF_SUB_PAY_METHOD
                CustomFieldDto cfpayMethodDto = new CustomFieldDto();
                cfpayMethodDto.setCode(CF_SUB_PAY_METHOD);
                // The payment method must be non-null whenever there are lines. Its enum constant
                // name is stored as a string.
                cfpayMethodDto.setStringValue(orderEkkoDto.getPaymentMethod().name());
                listCf.add(cfpayMethodDto);

                customFieldsDto.setCustomField(listCf);
                subscriptionDto.setCustomFields(customFieldsDto);
                log.info("subscriptionDto.getCustomFields().getCustomField()" + (subscriptionDto.getCustomFields() == null ? null : subscriptionDto.getCustomFields().getCustomField()));
            }

            subscriptionApi.createOrUpdate(subscriptionDto);

            // The update branch runs only when the order has lines. An update with no lines skips
            // the cancelling and crediting and goes straight to applying charges.
            if (subscription != null && !orderEkkoDto.getLines().isEmpty()) {
                //delete all Open Wos on the sub - except Abo
                String queryOpenWos = "select wo.id from WalletOperation wo where wo.code like 'CH_OS%' and wo.subscription.id=" + subscription.getId();
                List<Long> openWosIds = (List<Long>) walletOperationService.executeSelectQuery(queryOpenWos, null);
                log.info("cancelWalletOperations:" + openWosIds.size());
                walletOperationService.cancelWalletOperations(openWosIds);

                //create AO adjustement from ND and match = 0 
                BillingAccount billingAccount = subscription.getUserAccount().getBillingAccount();
                // Selects the subscription's UPF invoices that belong to the customer's current
                // billing account. Each one gets an ADJ invoice and is matched against it.
                List<Invoice> invoices = (List<Invoice>) invoiceService
                        .executeSelectQuery("select inv from Invoice inv where inv.subscription.id =" + subscription.getId() + " and inv.invoiceType.code in ('UPF') and inv.billingAccount.id="
                                + billingAccount.getId(), null);

                for (Invoice invoice : invoices) {
                    // Reloads each invoice with its recordedInvoice so the matching status and
                    // account operation id can be read below.
                    invoice = (Invoice) invoiceService.findById(invoice.getId(), Arrays.asList("recordedInvoice"));
                    // The returned id is that of the adjustment's recorded invoice, which is the
                    // account operation matched next to the original's.
                    Long aoAdjId = createAvoir(invoice);
                    // matching avec l'ND
                    if (!(invoice.getRecordedInvoice().getMatchingStatus() == MatchingStatusEnum.O)) {
                        matchingCodeService.unmatchingByAOid(invoice.getRecordedInvoice().getId());
                        matching(aoAdjId, invoice.getRecordedInvoice().getId(), subscription.getUserAccount().getCode());
                    } else {
                        matching(aoAdjId, invoice.getRecordedInvoice().getId(), subscription.getUserAccount().getCode());
                    }
                }
            } else if (subscription == null) {
                // activate service
                ActivateServicesRequestDto activateServicesRequestDto = new ActivateServicesRequestDto();
                activateServicesRequestDto.setSubscription(subscriptionDto.getCode());
                ServicesToActivateDto servicesToActivateDto = new ServicesToActivateDto();
                ServiceToActivateDto serviceAboToActivateDto = new ServiceToActivateDto();
                ServiceToActivateDto serviceRemToActivateDto = new ServiceToActivateDto();
                List<ServiceToActivateDto> listServiceToActivateDto = new ArrayList<>();

                // Service codes come from configuration, falling back to "SE_EKKO_ABO" and
                // "SE_EKKO_ABO_REM".
                serviceAboToActivateDto.setCode(paramBeanFactory.getInstance().getProperty("ekko.serviceAboCode", "SE_EKKO_ABO"));
                serviceAboToActivateDto.setQuantity(BigDecimal.ONE);
                serviceAboToActivateDto.setSubscriptionDate(subscriptionDto.getSubscriptionDate());

                // When flagged, the second service goes into the list ahead of the main one.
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
            }

            // Applies each collected CH_OS charge dated at the order's subscription date. On
            // update, this runs after the old CH_OS operations were cancelled above.
            for (String chargeCode : listChargeToApply) {
                // apply OS
                ApplyOneShotChargeInstanceRequestDto applyOneShotChargeInstanceRequestDto = new ApplyOneShotChargeInstanceRequestDto();
                applyOneShotChargeInstanceRequestDto.setOneShotCharge(chargeCode);
                applyOneShotChargeInstanceRequestDto.setSubscription(subscriptionDto.getCode());
                applyOneShotChargeInstanceRequestDto.setOperationDate(orderEkkoDto.getSubscriptionDate());

                subscriptionApi.applyOneShotChargeInstance(applyOneShotChargeInstanceRequestDto);
            }
            // Reloads by code because on creation there is no entity yet, and the query below
            // needs the subscription id.
            Subscription newSubscription = subscriptionService.findByCode(subscriptionDto.getCode());
            // Every open wallet operation of the subscription with a zero amount without tax is
            // cancelled, whichever charge produced it.
            String updateQuery = "select wo.id from WalletOperation wo where wo.status = 'OPEN' AND wo.amountWithoutTax = 0.00 AND wo.subscription.id=" + newSubscription.getId();
            List<Long> toCancelWosIds = (List<Long>) walletOperationService.executeSelectQuery(updateQuery, null);
            log.info("cancelWalletOperations:" + toCancelWosIds.size());
            walletOperationService.cancelWalletOperations(toCancelWosIds);

            // Receives the subscription as it was before saving, so on creation the argument is
            // null and nothing happens.
            updateSubscriptionOnDateChange(orderEkkoDto, subscription);

        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(e.getMessage());
        }
    }

    // Runs only for an existing subscription whose stored start date differs from the order's. It
    // cancels open CH_REC operations, moves the service instances and the type-'R' charge
    // instances to the new date, and applies those charges again up to now. It then cancels any
    // reopened CH_REC operation whose start date matches one already TREATED, so each of those
    // periods keeps only its treated operation.
    private void updateSubscriptionOnDateChange(OrderEkkoDto orderEkkoDto, Subscription subscription) {
        // Compares exact millisecond instants, so the same day at a different time still counts as
        // a change.
        if(subscription!= null && subscription.getSubscriptionDate().getTime() != orderEkkoDto.getSubscriptionDate().getTime()) {

            String queryOpenWos = "select wo.id from WalletOperation wo where wo.code like 'CH_REC%' and wo.status='OPEN' and wo.subscription.id=" + subscription.getId();
            List<Long> openWosIds = (List<Long>) walletOperationService.executeSelectQuery(queryOpenWos, null);
            log.info("cancelWalletOperations:" + openWosIds.size());
            walletOperationService.cancelWalletOperations(openWosIds);

            // The join can return the same service instance once per matching charge instance, so
            // one instance may be updated more than once.
            List<ServiceInstance> serviceInstances = findWithRecurringCharges(subscription.getCode());
            for (ServiceInstance ServiceInstance : serviceInstances) {
                ServiceInstance.setSubscriptionDate(orderEkkoDto.getSubscriptionDate());
                serviceInstanceService.update(ServiceInstance);
            }
            // find recurring charges associated with the subscription
            List<ChargeInstance> recurringCharges = findRecurringCharges(subscription.getCode());
            for (ChargeInstance chargeInstance : recurringCharges) {
                // Only RecurringChargeInstance entities have their three dates cleared and their
                // subscription date replaced before the charge is applied again.
                if (chargeInstance instanceof  RecurringChargeInstance) {
                    RecurringChargeInstance recurringCharge = (RecurringChargeInstance) chargeInstance;
                    recurringCharge.setNextChargeDate(null);
                    recurringCharge.setChargedToDate(null);
                    recurringCharge.setChargeDate(null);
                    recurringCharge.setSubscriptionDate(orderEkkoDto.getSubscriptionDate());
                    recurringChargeInstanceService.update(recurringCharge);
                }
                // Runs for every listed charge instance, with the current time as the date
                // argument, whether or not the instanceof branch above applied.
                recurringChargeInstanceService.applyRecurringCharge(chargeInstance.getId(), new Date(), false);
            }
            String queryTreatedWos = "SELECT wo FROM WalletOperation wo WHERE wo.code LIKE 'CH_REC%' AND wo.status='TREATED' AND wo.subscription.id=" + subscription.getId();
            List<WalletOperation> treatedWos = (List<WalletOperation>) walletOperationService.executeSelectQuery(queryTreatedWos,null);
            List<Long> idsToCancel = new ArrayList<>();
            for (WalletOperation treatedWo : treatedWos) {
                // The treated operation's start date is inserted into the query text as a string,
                // so a reopened operation is caught only when that text equals its stored start
                // date.
                String queryOpenWosToCancel = "SELECT wo.id FROM WalletOperation wo WHERE wo.code LIKE 'CH_REC%' AND wo.status='OPEN' AND wo.startDate='" + treatedWo.getStartDate() + "' AND wo.subscription.id=" + subscription.getId();
                List<Long> openWos = (List<Long>) walletOperationService.executeSelectQuery(queryOpenWosToCancel,null);
                idsToCancel.addAll(openWos);
            }
                walletOperationService.cancelWalletOperations(idsToCancel);
        }
    }

    // Validates one order line's amounts. It throws a BusinessException for a non-finite value,
    // more than two decimals, or without-tax plus tax not equal to with-tax. A tax amount that
    // disagrees with the rate only sets warningMsg.
    private void checkLineOrderAmounts(LineOrderEkkoDto lineDto) throws BusinessException {
        BigDecimal taxRate = null;
        BigDecimal ht, tva, ttc;
        try {
            // BigDecimal.valueOf(double) goes through Double.toString, so 12.5 becomes 12.5 and
            // not the binary expansion. NaN or infinity raises the NumberFormatException caught
            // below, while a null amount raises a NullPointerException that is not caught here.
            ht = BigDecimal.valueOf(lineDto.getAmountWithoutTax().doubleValue());
            tva = BigDecimal.valueOf(lineDto.getAmountTax().doubleValue());
            ttc = BigDecimal.valueOf(lineDto.getAmountWithTax().doubleValue());
            if (lineDto.getTaxRate() != null) {
                taxRate = BigDecimal.valueOf(lineDto.getTaxRate().doubleValue());
            }
        } catch (NumberFormatException e) {
            throw new BusinessException("Incoherent amounts for order line " + lineDto.getChargeCode() + ": Number format error!");
        }

        // check tax
        BigDecimal expectedTVA = null;
        if (taxRate != null) {
            // Dividing by 100 always gives a terminating decimal, so divide without a scale cannot
            // throw. A rate of 20 becomes 0.2, and 10.00 × 0.2 rounds HALF_UP to an expected tax
            // of 2.00.
            BigDecimal decimalTaxRate = taxRate.divide(BigDecimal.valueOf(100));
            expectedTVA = ht.multiply(decimalTaxRate).setScale(2, RoundingMode.HALF_UP);
        }
        // check number of decimal=2 for fields of DB
        if (Math.max(0, ht.stripTrailingZeros().scale()) > 2 || Math.max(0, tva.stripTrailingZeros().scale()) > 2 || Math.max(0, ttc.stripTrailingZeros().scale()) > 2) {
            throw new BusinessException("Incoherent amounts for order line " + lineDto.getChargeCode() + ": Amounts with more than 2 decimals!");
        }
        // check amount
        if (ht.add(tva).compareTo(ttc) != 0) {
            throw new BusinessException("Incoherent amounts for order line " + lineDto.getChargeCode() + ": HT+TVA != TTC");
        }
        // check tax percent
        if (taxRate != null) {
            if (expectedTVA != null && expectedTVA.compareTo(tva) != 0) {
                // With 10.00 at a rate of 20 and 1.99 tax, the expected tax is 2.00, so only a
                // warning is raised, provided the with-tax amount is 11.99. A later line's warning
                // replaces an earlier one.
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
                if (ma.getAccountOperation() instanceof Payment) {
                    return true;
                } else if (ma.getAccountOperation() instanceof Refund) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    // Builds an ADJ invoice from the original's DTO. Clearing the id and number makes create
    // produce a new invoice, and the original's id is added to the links. The new invoice is saved
    // with the original's amounts and subscription, and a recorded invoice is generated for it.
    // Its net to pay is computed, it is linked back from the original, and the id of its recorded
    // invoice is returned for matching.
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

            // Creates the new invoice from the adjusted DTO. It is then reloaded with invoiceType,
            // orders and billingAccount because its billing account is read below.
            CreateInvoiceResponseDto result = invoiceApi.create(invoiceDto);

            Invoice adjInvoice = invoiceService.findById(result.getInvoiceId(), Arrays.asList("invoiceType", "orders", "billingAccount"));
            // update inv
            adjInvoice.setAmountWithTax(invoice.getAmountWithTax());
            adjInvoice.setSubscription(invoice.getSubscription());

            // The recorded invoice is generated before the update, because its id is read from the
            // adjustment at the end.
            recordedInvoiceService.generateRecordedInvoice(adjInvoice);

            invoiceService.updateNoCheck(adjInvoice);
            BigDecimal balance = BigDecimal.ZERO;
            // With limitByDueDate true (the default), the balance is cut off at the adjustment's
            // invoice date, and otherwise null is passed. includeLitigation (false by default)
            // chooses between the two balance methods.
            boolean isBalanceDue = ParamBean.getInstance().getPropertyAsBoolean("invoice.balance.limitByDueDate", true);
            boolean isBalanceLitigation = ParamBean.getInstance().getPropertyAsBoolean("invoice.balance.includeLitigation", false);
            if (isBalanceLitigation) {
                balance = customerAccountService.customerAccountBalanceDue(adjInvoice.getBillingAccount().getCustomerAccount(), isBalanceDue ? adjInvoice.getInvoiceDate() : null);
            } else {
                balance = customerAccountService.customerAccountBalanceDueWithoutLitigation(adjInvoice.getBillingAccount().getCustomerAccount(), isBalanceDue ? adjInvoice.getInvoiceDate() : null);
            }
            // Balance and amount are rounded to two places HALF_UP. A balance of 35.456 becomes
            // 35.46, and with 12.00 with tax the net to pay is 47.46.
            adjInvoice.setNetToPay(round(round(balance).add(adjInvoice.getAmountWithTax())));

            // Reloads the original with linkedInvoices so the adjustment can be added to that
            // collection before saving.
            invoice = invoiceService.findById(invoice.getId(), Arrays.asList("linkedInvoices"));
            invoice.getLinkedInvoices().add(adjInvoice);
            invoiceService.updateNoCheck(invoice);

            return adjInvoice.getRecordedInvoice().getId();
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(e.getMessage());
        }
    }

    @Override
    public ActionStatus applyCharges(ApplyChargesEkkoDto applyChargesEkkoDto) {
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            log.info("ApplyChargesEkkoDto :" + applyChargesEkkoDto);
            Subscription subscription = subscriptionService.findByCode(applyChargesEkkoDto.getOrderNumber());
            if (subscription == null) {
                throw new EntityDoesNotExistsException(Subscription.class, applyChargesEkkoDto.getOrderNumber());
            }
            // 1. get all price and actualiser CF_SUB_PRICES (if exists, then update --> CF logic)
            // existing cfs
            Map<String, Double> cfPrices = (Map<String, Double>) subscription.getCfValue(CF_SUB_PRICES);
            Map<String, String> cfLabels = (Map<String, String>) subscription.getCfValue(CF_SUB_LABELS);
            // A subscription with no stored values starts from empty maps. Keys already stored but
            // absent from the request are kept, and matching keys are overwritten.
            if (cfPrices == null) {
                cfPrices = new LinkedHashMap<>();
            }
            if (cfLabels == null) {
                cfLabels = new LinkedHashMap<>();
            }
            for (LineOrderEkkoDto lineDto : applyChargesEkkoDto.getLines()) {
                cfPrices.put(lineDto.getChargeCode() + "_HT", lineDto.getAmountWithoutTax());
                cfPrices.put(lineDto.getChargeCode() + "_T", lineDto.getAmountTax());
                cfPrices.put(lineDto.getChargeCode() + "_TTC", lineDto.getAmountWithTax());
                if (lineDto.getTaxRate() != null) {
                    cfPrices.put(lineDto.getChargeCode() + "_TX", lineDto.getTaxRate());
                }
                cfLabels.put(lineDto.getChargeCode(), lineDto.getLabel());
            }
            subscription.setCfValue(CF_SUB_PRICES, cfPrices);
            subscription.setCfValue(CF_SUB_LABELS, cfLabels);
            // The custom fields are saved before any charge is applied. A failure while applying
            // charges therefore leaves the new prices stored.
            subscriptionService.updateNoCheck(subscription);
            // 2. apply one shot charge
            for (LineOrderEkkoDto lineDto : applyChargesEkkoDto.getLines()) {
                if (lineDto.getChargeCode().startsWith("CH_OS")) {
                    // apply OS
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

    // Sets the named billing cycle on every subscription of the customer. It fails through
    // processException when the code is blank, the customer is unknown, the customer has no
    // subscriptions, or the cycle code does not exist.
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
                // An empty subscription list is reported as an error, not as a successful no-op.
                throw new Exception("No contracts for CustomerCode:" + invoicingEkkoDto.getCustomerCode());
            }
            //find billing cycle
            BillingCycle bc = billingCycleService.findByCode(billingCycleCode);
            if (bc == null) {
                throw new EntityDoesNotExistsException(BillingCycle.class, billingCycleCode);
            }
            // update all subscription
            for (Subscription sub : listSubs) {
                sub.setBillingCycle(bc);
                subscriptionService.updateNoCheck(sub);
            }
        } catch (Exception e) {
            processException(e, result);
        }

        return result;
    }

    private BigDecimal round(BigDecimal amount) {
        return round(amount, false);
    }

    // A null amount is treated as zero, and the amount is set to two decimals HALF_UP. For example
    // 2.345 becomes 2.35, and with stripTrailingZeros 2.50 becomes 2.5.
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
        // Moves all of the customer's subscriptions to the MENSUEL cycle.
        return updateInvoicing(invoicingEkkoDto, BC_INVOICING);
    }

    // Matches the two account operations together under the given code with MatchingTypeEnum.A.
    // The caller passes the subscription's user account code.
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
            // Validate input
            if (terminationRequest == null || StringUtils.isBlank(terminationRequest.getSubscriptionCode())) {
                throw new MissingParameterException("subscriptionCode");
            }

            // Find subscription
            Subscription subscription = subscriptionService.findByCode(terminationRequest.getSubscriptionCode(), Arrays.asList("serviceInstances"));
            if (subscription == null) {
                throw new EntityDoesNotExistsException(Subscription.class, terminationRequest.getSubscriptionCode());
            }

            // Validate termination reason
            SubscriptionTerminationReason terminationReason = terminationReasonService.findByCode(terminationRequest.getTerminationReason());
            if (terminationReason == null) {
                throw new EntityDoesNotExistsException(SubscriptionTerminationReason.class, terminationRequest.getTerminationReason());
            }

            // Handle different scenarios based on termination reason
            if("RETRACT".equals(terminationRequest.getTerminationReason())) {
                TerminateSubscriptionServicesRequestDto terminateSubscriptionDto = new TerminateSubscriptionServicesRequestDto();
                terminateSubscriptionDto.setTerminationDate(terminationRequest.getTerminationDate());
                terminateSubscriptionDto.setTerminationReason(terminationReason.getCode());
                terminateSubscriptionDto.setSubscriptionCode(subscription.getCode());

                // Get services with recurring charges using the custom query
                List<ServiceInstance> serviceInstancesWithCharges = findWithRecurringCharges(terminationRequest.getSubscriptionCode());
                // The list is built from a join and may hold a service code more than once, once
                // per matching charge instance.
                List<String> serviceCodes = serviceInstancesWithCharges.stream()
                        .map(ServiceInstance::getCode)
                        .collect(Collectors.toList());

                terminateSubscriptionDto.setServices(serviceCodes);

                // For RETRACT, services are ended first. Then each UPF or REC invoice is cancelled
                // or credited, every open wallet operation is cancelled, and open rated
                // transactions are cancelled.
                subscriptionApi.terminateServices(terminateSubscriptionDto);
                handleInvoicesAfterRetraction(subscription);
            } else if("RESIL".equals(terminationRequest.getTerminationReason())) {
                // Standard subscription termination
                // First, terminate service instances
                TerminateSubscriptionServicesRequestDto terminateSubscriptionDto = new TerminateSubscriptionServicesRequestDto();
                terminateSubscriptionDto.setTerminationDate(terminationRequest.getTerminationDate());
                terminateSubscriptionDto.setTerminationReason(terminationReason.getCode());
                terminateSubscriptionDto.setSubscriptionCode(subscription.getCode());

                // Get services with recurring charges using the custom query
                List<ServiceInstance> serviceInstancesWithCharges = findWithRecurringCharges(terminationRequest.getSubscriptionCode());
                List<String> serviceCodes = serviceInstancesWithCharges.stream()
                        .map(ServiceInstance::getCode)
                        .collect(Collectors.toList());

                terminateSubscriptionDto.setServices(serviceCodes);

                subscriptionApi.terminateServices(terminateSubscriptionDto);
                // For RESIL, REC invoices dated after the end of the termination month are handled
                // first, then open wallet operations starting after the termination date are
                // cancelled.
                adjustInvoicesBasedOnResiliation(subscription, terminationRequest.getTerminationDate());

                adjustWalletOperations(subscription, terminationRequest.getTerminationDate(), "TERMINATION");
            } else {
                // Unknown termination reason
                throw new BusinessException("Unknown termination reason: " + terminationRequest.getTerminationReason());
            }
        } catch (Exception e) {
            processException(e, result);
        }

        return result;
    }

    // Invoices without a recorded invoice are cancelled, the others get an ADJ invoice through
    // createAvoir. The wallet operations are adjusted in every case, even when no invoice is
    // found.
    private void handleInvoicesAfterRetraction(Subscription subscription) {
        List<Invoice> issuedInvoices = findInvoicesRECOrUPFBySubscription(subscription);
        if (!issuedInvoices.isEmpty()) {
            for (Invoice invoice : issuedInvoices) {
                // invoices without a recorded invoice are cancelled, the others get a credit note
                if(invoice.getRecordedInvoice() == null) {
                        invoiceService.cancelInvoice(invoice, false);
                } else {
                    if (!invoice.getInvoiceType().getCode().equals("ADJ")) {
                        createAvoir(invoice);
                    }
                }
            }
        }
        // No termination date is passed, because the RETRACTION path cancels without comparing
        // dates.
        adjustWalletOperations(subscription, null, "RETRACTION");
    }

    // RETRACTION cancels every open wallet operation of the subscription. It also cancels the
    // rated transaction of any operation, whatever that operation's status, when the transaction
    // is still open. TERMINATION cancels only open operations whose start date is strictly after
    // the termination date, and operations with no start date are kept. Any other reason changes
    // nothing.
    private void adjustWalletOperations(Subscription subscription, Date terminationDate, String adjustmentReason) {
        List<WalletOperation> walletOperations = findWalletOperationsBySubscription(subscription);
        // The comparison date is used only by the TERMINATION branch.
        Date comparisonDate = terminationDate != null ? terminationDate : new Date(); // Default to current date for retraction

        for (WalletOperation wo : walletOperations) {
            boolean isOpen = wo.getStatus().equals(WalletOperationStatusEnum.OPEN);
            boolean requiresAdjustment = false;

            if ("RETRACTION".equals(adjustmentReason)) {
                requiresAdjustment = true;
                // Reloads the operation with its ratedTransaction fetched, so the replaced wo is
                // the one that gets updated below.
                wo = (WalletOperation) walletOperationService.findById(wo.getId(), Arrays.asList("ratedTransaction"));
                if(wo.getRatedTransaction() != null && wo.getRatedTransaction().getStatus().equals(RatedTransactionStatusEnum.OPEN)){
                    RatedTransaction rt = wo.getRatedTransaction() ;
                    rt.setStatus(RatedTransactionStatusEnum.CANCELED);
                    ratedTransactionService.update(rt);
                }
            } else if ("TERMINATION".equals(adjustmentReason)) {
                requiresAdjustment = wo.getStartDate() != null && wo.getStartDate().after(comparisonDate);
            }

            if (isOpen && requiresAdjustment) {
                wo.setStatus(WalletOperationStatusEnum.CANCELED);
                // The reason string is stored as the reject reason, so cancelled operations show
                // which path cancelled them.
                wo.setRejectReason(adjustmentReason);
                walletOperationService.update(wo);
            }
        }
    }

    // Only REC invoices are considered here, and each one is checked against the end of the
    // termination month.
    private void adjustInvoicesBasedOnResiliation(Subscription subscription, Date resiliationDate) {
        // Get invoices linked to the subscription
        List<Invoice> recInvoices = findRECInvoicesBySubscription(subscription);
        // For each issued invoice, adjust or cancel
        for (Invoice invoice : recInvoices) {
            // Check if invoice should be adjusted or canceled based on resiliation date
            adjustOrCancelFutureInvoices(invoice, resiliationDate);
        }
    }

    // An invoice that qualifies is cancelled only when it has no recorded invoice; one with a
    // recorded invoice is left as it is.
    private void adjustOrCancelFutureInvoices(Invoice invoice, Date resiliationDate) {
        if (invoiceShouldBeAdjustedOrCanceled(invoice, resiliationDate)) {
            if(invoice.getRecordedInvoice() == null) {
                invoiceService.cancelInvoice(invoice , false);
            }
        }
    }

    // Moves the termination date to the last day of its month, keeping its time of day, in the
    // default time zone. A termination at noon on the 10th of a 30-day month gives noon on the
    // 30th, so only invoices dated after that instant qualify.
    private boolean invoiceShouldBeAdjustedOrCanceled(Invoice invoice, Date resiliationDate) {
        // Get the last day of the month of the resiliation date
        Calendar calResiliation = Calendar.getInstance();
        calResiliation.setTime(resiliationDate);
        calResiliation.set(Calendar.DAY_OF_MONTH, calResiliation.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date endOfResiliationMonth = calResiliation.getTime();
        // Check if the invoice's date is after the end of the resiliation month
        boolean endsAfterResiliationMonth = invoice.getInvoiceDate().after(endOfResiliationMonth);
        boolean result = endsAfterResiliationMonth;
        return result;
    }

    // Fetches the invoice type in the same query so handleInvoicesAfterRetraction can read its
    // code. Any failure is logged and rethrown as a BusinessException.
    public List<Invoice> findInvoicesRECOrUPFBySubscription(Subscription subscription) {
        try {
            String jpql = "SELECT inv FROM Invoice inv JOIN FETCH inv.invoiceType WHERE inv.subscription.id = :subId AND (inv.invoiceType.code = 'UPF' OR inv.invoiceType.code = 'REC')";
            TypedQuery<Invoice> query = invoiceService.getEntityManager().createQuery(jpql, Invoice.class);
            query.setParameter("subId", subscription.getId());
            return query.getResultList();
        } catch (Exception ex) {
            log.error("Error retrieving UPF or REC invoices for subscription " + subscription.getCode() + ": " + ex.getMessage(), ex);
            throw new BusinessException("Error retrieving UPF or REC invoices for subscription: " + ex.getMessage());
        }
    }

    // Returns only REC invoices of the subscription, binding the type code as a parameter;
    // failures are logged and rethrown as a BusinessException.
    public List<Invoice> findRECInvoicesBySubscription(Subscription subscription) {
        try {
            String jpql = "SELECT inv FROM Invoice inv JOIN FETCH inv.invoiceType  WHERE inv.invoiceType.code = :type AND inv.subscription.id = :subId";
            TypedQuery<Invoice> query = invoiceService.getEntityManager().createQuery(jpql, Invoice.class);

            query.setParameter("type", "REC");
            query.setParameter("subId", subscription.getId());
            return query.getResultList();
        } catch (Exception ex) {
            log.error("Error retrieving REC invoices for subscription " + subscription.getCode() + ": " + ex.getMessage(), ex);
            throw new BusinessException("Error retrieving REC invoices for subscription: " + ex.getMessage());
        }
    }

    // Returns every wallet operation of the subscription, whatever its status or code; failures
    // are logged and rethrown as a BusinessException.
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

    // Selects service instances joined to charge instances of type 'R'. With no DISTINCT, an
    // instance with several such charges comes back more than once.
    public List<ServiceInstance> findWithRecurringCharges(String subscriptionCode) {
        return serviceInstanceService.getEntityManager().createQuery("SELECT si FROM ServiceInstance si JOIN si.chargeInstances ci "
                + "WHERE si.subscription.code = :subscriptionCode " + "AND ci.chargeType = 'R'", ServiceInstance.class)
                .setParameter("subscriptionCode", subscriptionCode).getResultList();
    }


    // Same join as findWithRecurringCharges, but it returns the charge instances themselves, one
    // row per charge of type 'R' on the subscription's services.
    public List<ChargeInstance> findRecurringCharges(String subscriptionCode) {
        return recurringChargeInstanceService.getEntityManager().createQuery("SELECT ci FROM ServiceInstance si JOIN si.chargeInstances ci "
                + "WHERE si.subscription.code = :subscriptionCode " + "AND ci.chargeType = 'R'", ChargeInstance.class)
                .setParameter("subscriptionCode", subscriptionCode).getResultList();
    }
}
