/*
 * Maps one imported record from the call context into an account DTO holding exactly one
 * subscription with one service, validates it and hands it to the automation API, which creates or
 * updates the account hierarchy. init must run before execute, because execute looks up every
 * record value through the record keys that init stores in the Fields constants. Enum constants
 * are singletons, so those keys are shared by every instance of this script in the same class
 * loader.
 */
package org.cyberix.service.script;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.AutomationAPI;
import org.cyberix.api.validator.AutomationValidator;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.dto.automation.AccountDTO;
import org.cyberix.dto.automation.ServiceDTO;
import org.cyberix.dto.automation.SubscriptionDTO;
import org.cyberix.model.crm.Provider;
import org.cyberix.service.crm.impl.ProviderService;

/**
 * This script imports a record and creates or updates the account hierarchy together with its subscription.
 */
public class MassSubscriptionImportScript extends Script {

	/**
	 * Both services are looked up by simple class name while the instance is constructed, before
	 * init or execute runs.
	 */
	private final Provider provider = ((ProviderService) getServiceInterface(ProviderService.class.getSimpleName())).getProvider();
	private final AutomationAPI automationAPI = (AutomationAPI) getServiceInterface(AutomationAPI.class.getSimpleName());
	private static final String FIELD_RECORD_NAME = "record";

	/**
	 * Record fields; each value is the record key read from the provider's configuration in init.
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
		FIELD_CONTRACT_CODE;

		private String value;

		void setValue(String value) {
			this.value = value;
		}

		String getValue() {
			return value;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void init(Map<String, Object> context) {
		// The config map is keyed by Fields constant names, and its values are the key names used
		// in the incoming record.
		final Map<String, String> config = (Map<String, String>) provider.getCfValue("CF_MASS_SUB_IMPORT_CONFIG");
		for(Fields field: Fields.values()) {
			// A missing entry stops init with the constant's name, but constants handled earlier
			// in the loop already hold their new keys. An entry that is present with a null value
			// is accepted.
			if(!config.containsKey(field.name())) {
				throw new BusinessException("A required parameter of the Job was not found: " + field.name());
			}
			field.setValue(config.get(field.name()));
		}
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		log.info("Start creating of account hierarchy for context={}", methodContext);
		Map<String, Object> record = null;
		AccountDTO accountDTO;
		try {
			// If the context has no "record" entry, record stays null, and the resulting failure
			// in readAccountDtoRecord is silently swallowed by the catch.
			record = (Map<String, Object>) methodContext.get(FIELD_RECORD_NAME);

			accountDTO = readAccountDtoRecord(record);
			AutomationValidator.validateRequestDTO(accountDTO);
			automationAPI.createOrUpdateAccountHierarchyAndSubscription(accountDTO);
			log.info("Account hierarchy created successfully");
		} catch (Exception e) {
			// A failure is rethrown only for a non-empty record without a "recordType" key, and
			// only its message is passed on. Null records, empty records and records with a
			// recordType end quietly, without the success log line.
			if (record != null && !record.isEmpty() && !record.containsKey("recordType")) {
				throw new BusinessException(e.getMessage());
			}
		}
	}

	private AccountDTO readAccountDtoRecord(Map<String, Object> record) {
		AccountDTO accountDTO = new AccountDTO();
		// Each value is cast to String, so a non-String value throws ClassCastException, which
		// execute handles. A key that is absent from the record leaves the matching field null.
		accountDTO.setSalesOrg((String) record.get(Fields.FIELD_SALES_ORG.getValue()));
		accountDTO.setPayer((String)  record.get(Fields.FIELD_PAYER_CODE.getValue()));
		accountDTO.setDescriptionPayer((String) record.get(Fields.FIELD_PAYER_DESCRIPTION.getValue()));
		accountDTO.setBillTo((String)  record.get(Fields.FIELD_BILL_TO.getValue()));
		accountDTO.setDescriptionBillTo((String) record.get(Fields.FIELD_BILL_TO_DESCRIPTION.getValue()));
		accountDTO.setSoldTo((String)  record.get(Fields.FIELD_SOLD_TO.getValue()));
		accountDTO.setDescriptionSoldTo((String)  record.get(Fields.FIELD_SOLD_TO_DESCRIPTION.getValue()));
		accountDTO.setCurrency((String) record.get(Fields.FIELD_CURRENCY.getValue()));

		final List<SubscriptionDTO> subscriptions = new ArrayList<>();
		SubscriptionDTO subscriptionDTO = new SubscriptionDTO();
		subscriptionDTO.setSalesDoc((String) record.get(Fields.FIELD_SALES_DOC.getValue()));
		// Every imported subscription gets this fixed offer, whatever the record holds.
		subscriptionDTO.setOffer("AXIUM OS");
		subscriptionDTO.setBillingCycle((String)record.get(Fields.FIELD_BILLING_CYCLE.getValue()));
		subscriptionDTO.setContractCode((String)record.get(Fields.FIELD_CONTRACT_CODE.getValue()));
		subscriptionDTO.setTrackerName((String)record.get(Fields.FIELD_TRACKER_NAME.getValue()));
		subscriptionDTO.setExternalReference((String)record.get(Fields.FIELD_EXTERNAL_REFERENCE.getValue()));
		subscriptions.add(subscriptionDTO);

		final List<ServiceDTO> services = new ArrayList<>();
		ServiceDTO serviceDTO = new ServiceDTO();
		serviceDTO.setProduct((String) record.get(Fields.FIELD_PRODUCT.getValue()));
		serviceDTO.setHwCode((String)record.get(Fields.FIELD_HW_CODE.getValue()));
		// Blank text becomes null instead of a parse error. For example, "12.5" gives 12.5 and "3"
		// gives quantity 3, but a quantity of "3.0" throws NumberFormatException.
		serviceDTO.setPrice(StringUtils.isBlank(record.get(Fields.FIELD_PRICE.getValue())) ? null : Double.parseDouble((String)record.get(Fields.FIELD_PRICE.getValue())));
		serviceDTO.setQuantity(StringUtils.isBlank(record.get(Fields.FIELD_QUANTITY.getValue())) ? null : Integer.parseInt((String)record.get(Fields.FIELD_QUANTITY.getValue())));
		serviceDTO.setCommandPost((String)record.get(Fields.FIELD_COMMAND_POST.getValue()));
		services.add(serviceDTO);

		subscriptionDTO.setServices(services);
		accountDTO.setSubscriptions(subscriptions);
		return accountDTO;
	}
}
