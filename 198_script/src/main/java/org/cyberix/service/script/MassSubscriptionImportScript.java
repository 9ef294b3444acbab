/*
 * Turns one flat import record into an account hierarchy with a single subscription and sends it
 * through the automation API. init reads a column mapping from the provider custom field
 * CF_MASS_SUB_IMPORT_CONFIG and stores each column name on the matching Fields constant. execute
 * then uses those names as keys into the record map. readAccountDtoRecord builds the account,
 * subscription, service and price condition objects, and execute adds the creation date and
 * remaining duration before validating and calling createOrUpdateAccountHierarchyAndSubscription.
 * execute relies on init having filled every Fields value first.
 */
package org.cyberix.service.script;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.AutomationAPI;
import org.cyberix.api.validator.AutomationValidator;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.dto.automation.AccountDTO;
import org.cyberix.dto.automation.PriceCondDTO;
import org.cyberix.dto.automation.ServiceDTO;
import org.cyberix.dto.automation.SubscriptionDTO;
import org.cyberix.model.crm.Provider;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.utils.DateUtils;

public class MassSubscriptionImportScript extends Script {

    private final Provider provider = ((ProviderService) getServiceInterface(ProviderService.class.getSimpleName())).getProvider();
    private final AutomationAPI automationAPI = (AutomationAPI) getServiceInterface(AutomationAPI.class.getSimpleName());

    private static final String FIELD_RECORD_NAME = "record";

    /**
     * Each constant names a logical column and, after init, holds the record key configured for
     * it. Enum constants exist once per class loader, so these values are shared by every instance
     * of this script loaded there.
     */
    enum Fields {
        FIELD_SALES_ORG,
        FIELD_PAYER_CODE,
        FIELD_PAYER_DESCRIPTION,
        FIELD_BILL_TO,
        FIELD_BILL_TO_DESCRIPTION,
        FIELD_SOLD_TO,
        FIELD_SOLD_TO_DESCRIPTION,
        FIELD_CURRENCY,
        FIELD_SALES_DOC,
        FIELD_BILLING_CYCLE,
        FIELD_COMMAND_POST,
        FIELD_HW_CODE,
        FIELD_PRODUCT,
        FIELD_QUANTITY,
        FIELD_PRICE,
        FIELD_EXTERNAL_REFERENCE,
        FIELD_TRACKER_NAME,
        FIELD_CONTRACT_CODE,
        FIELD_CREATED_ON,
        FIELD_REMAINING_DURATION;

        private String value;

        void setValue(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    @Override
    public void init(Map<String, Object> context) {
        // The config maps constant names such as FIELD_PRICE to the key used in each record.
        Map<String, String> config = (Map<String, String>) provider.getCfValue("CF_MASS_SUB_IMPORT_CONFIG");
        for (Fields field : Fields.values()) {
            // The loop stops at the first missing name, so constants before it already carry new
            // values while later ones keep their previous ones.
            if (!config.containsKey(field.name())){
                throw new BusinessException("A required parameter of the Job was not found: " + field.name());
            }
            field.setValue(config.get(field.name()));
        }
    }

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {
        log.info("Start creating of account hierarchy for context={}", methodContext);
        // Declared outside the try so the catch block can inspect the record that failed.
        Map<String, Object> record = null;
        try {
            record = (Map<String, Object>) methodContext.get(FIELD_RECORD_NAME);
            AccountDTO accountDTO = readAccountDtoRecord(record);
            String subscriptionDateCreatedOnString = (String) record.get(Fields.FIELD_CREATED_ON.getValue());
            Date subscriptionDateCreatedOn = DateUtils.stringToDate(subscriptionDateCreatedOnString, "dd/MM/yyyy");
            // A blank value gives null; otherwise the text is parsed as a decimal, so "11.6" is
            // accepted, and non-numeric text throws NumberFormatException into the catch.
            Double remainingDurationDouble =  StringUtils.isBlank(record.get(Fields.FIELD_REMAINING_DURATION.getValue())) ? null
                    :Double.parseDouble((String) record.get(Fields.FIELD_REMAINING_DURATION.getValue()));
            // Rounds to the nearest integer: 11.6 gives 12, 11.4 gives 11 and 2.5 gives 3.
            Integer remainingDuration =  remainingDurationDouble == null ? null
                    :  (int) Math.round(remainingDurationDouble);

            AutomationValidator.validateRequestDTO(accountDTO);
            automationAPI.createOrUpdateAccountHierarchyAndSubscription(accountDTO, subscriptionDateCreatedOn, remainingDuration);
            log.info("Account hierarchy created successfully");
        } catch (Exception e) {
            // errors on empty records or records carrying a recordType are ignored
            if ((null != record && !record.isEmpty()) && !record.containsKey("recordType")) {
                // Reached for any exception, including the one a null record raises at its first
                // get. Null or empty records and records with a recordType key are skipped. All
                // others are rethrown as BusinessException carrying only the message, without the
                // original exception as its cause.
                throw new BusinessException(e.getMessage());
            }
        }
    }

    /**
     * Builds exactly one subscription holding one service with one price condition. Every value is
     * cast to String, so a record value of another type fails with ClassCastException.
     */
    private AccountDTO readAccountDtoRecord(Map<String, Object> record) {
        AccountDTO accountDTO = new AccountDTO();
        accountDTO.setSalesOrg((String) record.get(Fields.FIELD_SALES_ORG.getValue()));
        accountDTO.setCompanyCode("\u200b"); // this is a zero width space
        accountDTO.setPayer((String) record.get(Fields.FIELD_PAYER_CODE.getValue()));
        accountDTO.setDescriptionPayer((String) record.get(Fields.FIELD_PAYER_DESCRIPTION.getValue()));
        accountDTO.setBillTo((String) record.get(Fields.FIELD_BILL_TO.getValue()));
        accountDTO.setDescriptionBillTo((String) record.get(Fields.FIELD_BILL_TO_DESCRIPTION.getValue()));
        accountDTO.setSoldTo((String) record.get(Fields.FIELD_SOLD_TO.getValue()));
        accountDTO.setDescriptionSoldTo((String) record.get(Fields.FIELD_SOLD_TO_DESCRIPTION.getValue()));
        accountDTO.setCurrency((String) record.get(Fields.FIELD_CURRENCY.getValue()));

        List<SubscriptionDTO> subscriptions = new ArrayList<>();
        SubscriptionDTO subscriptionDTO = new SubscriptionDTO();
        subscriptionDTO.setSalesDoc((String) record.get(Fields.FIELD_SALES_DOC.getValue()));
        subscriptionDTO.setOffer("000");
        subscriptionDTO.setBillingCycle((String) record.get(Fields.FIELD_BILLING_CYCLE.getValue()));
        subscriptionDTO.setContractCode((String) record.get(Fields.FIELD_CONTRACT_CODE.getValue()));
        subscriptionDTO.setTrackerName((String) record.get(Fields.FIELD_TRACKER_NAME.getValue()));
        subscriptionDTO.setExternalReference((String) record.get(Fields.FIELD_EXTERNAL_REFERENCE.getValue()));
        subscriptions.add(subscriptionDTO);

        List<ServiceDTO> services = new ArrayList<>();
        ServiceDTO serviceDTO = new ServiceDTO();
        serviceDTO.setProduct((String) record.get(Fields.FIELD_PRODUCT.getValue()));
        serviceDTO.setHwCode((String) record.get(Fields.FIELD_HW_CODE.getValue()));
        serviceDTO.setIsSelfdeclaration(false);
        serviceDTO.setSalesPriceHW(Double.parseDouble("0"));
        serviceDTO.setCurrencySalesPriceHW("\u200b"); // zero width space
        List<PriceCondDTO> priceConds = new ArrayList<>();
        PriceCondDTO priceCondDTO = new PriceCondDTO();
        priceCondDTO.setName("ZA01");
        // A blank price gives null; a non-numeric price throws NumberFormatException, which
        // execute turns into a BusinessException for ordinary records.
        priceCondDTO.setPrice(StringUtils.isBlank(record.get(Fields.FIELD_PRICE.getValue())) ? null :Double.parseDouble((String) record.get(Fields.FIELD_PRICE.getValue())));
        // The service price currency comes from the same column as the account currency.
        priceCondDTO.setCurrencyServices((String) record.get(Fields.FIELD_CURRENCY.getValue()));
        priceConds.add(priceCondDTO);
        serviceDTO.setPriceCond(priceConds);
        // Parsed as an integer, so "3" gives 3 but "3.0" throws. The remaining duration, by
        // contrast, accepts decimals.
        serviceDTO.setQuantity(StringUtils.isBlank(record.get(Fields.FIELD_QUANTITY.getValue())) ? null :  Integer.parseInt((String) record.get(Fields.FIELD_QUANTITY.getValue())));
        serviceDTO.setCommandPost((String) record.get(Fields.FIELD_COMMAND_POST.getValue()));
        services.add(serviceDTO);

        subscriptionDTO.setServices(services);
        accountDTO.setSubscriptions(subscriptions);
        return accountDTO;
    }
}
