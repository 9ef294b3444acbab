/*
 * Builds the nested customer map for export and opens a new export operation row.
 * generateCustomerEliqJson takes the user fields from userInfo and adds the list from
 * createLocationInfo. That list comes from walking customer accounts, then billing accounts, then
 * user accounts, then subscriptions; each subscription's POD is resolved through
 * OcEliqScriptHelper, and every POD found yields one location holding one device.
 * createOrUpdateOpExport reads the last TO_EXPORT or EXPORTED operation of a type to number the
 * next one, then inserts an IN_PROCESS row. Both services are looked up once, when the class
 * loads.
 */
package com.oc.eliq.script.utils;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.CustomerAccountStatusEnum;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.custom.CustomTableService;

/**
 * Classe helper regroupant des methodes statiques utiles pour les scripts de sync
 */
public abstract class OcEliqSyncHelper {

	private static final BillingAccountService billingAccountService = (BillingAccountService) EjbUtils.getServiceInterface(BillingAccountService.class.getSimpleName());
	
	private static CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());

	/**
	 * The returned value is the user map itself, with the location list stored under "locations".
	 */
	public static Map<String, Object> generateCustomerEliqJson(Customer customer) throws JsonProcessingException {

		// user_info
		Map<String, Object> userInfo = userInfo(customer);
		
		userInfo.put("locations", createLocationInfo(customer));
		return userInfo;
	}

	private static Map<String, Object> userInfo(Customer customer) {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", customer.getCode());
		user.put("created_date", OcEliqConstants.sdfExport.format(customer.getAuditable().getCreated()));
		user.put("updated_date", OcEliqConstants.sdfExport.format(customer.getAuditable().getUpdated()));
		// Status is always "active", the lowercase name of ACTIVE, whatever the customer's
		// accounts hold.
		user.put("status", CustomerAccountStatusEnum.ACTIVE.toString().toLowerCase());
		// A null name or null contact information turns each dependent field into null instead of
		// throwing.
		boolean nameIsNull = customer.getName() == null;
		user.put("title", (!nameIsNull && customer.getName().getTitle() != null) ? customer.getName().getTitle().getDescription() : null);
		user.put("forename", (nameIsNull) ? null : customer.getName().getFirstName());
		user.put("surname", (nameIsNull) ? null : customer.getName().getLastName());
		// "name" is always sent as null; the person's name goes into forename and surname.
		user.put("name", null);
		boolean contactInfoIsNull = customer.getContactInformation() == null;
		user.put("email", (contactInfoIsNull) ? null : customer.getContactInformation().getEmail());
		user.put("phone", (contactInfoIsNull) ? null : customer.getContactInformation().getMobile());
		user.put("internal_id", customer.getId());
		return user;
    }

    private static List<Map<String, Object>> createLocationInfo(Customer customer) {
        List<Map<String, Object>> locations = new ArrayList<>();
		for (CustomerAccount ca : customer.getCustomerAccounts()) {
			List<BillingAccount> billingAccounts = billingAccountService.listByCustomerAccount(ca);
			for (BillingAccount ba : billingAccounts) {
				for (UserAccount ua : ba.getUsersAccounts()) {
					for (Subscription sub : ua.getSubscriptions()) {
						PointOfDeliveryElec pod =null ;
						// A RESILIATED subscription takes the POD of its access point with the
						// latest end date. Any other subscription takes the POD of an access point
						// whose start and end dates both cover today, so an access point with a
						// null date is never matched there.
						if (SubscriptionStatusEnum.RESILIATED.equals(sub.getStatus())){
							pod = (PointOfDeliveryElec) OcEliqScriptHelper.getLastPOD(sub);
						}else{
							pod = (PointOfDeliveryElec) OcEliqScriptHelper.getEntityInstanceByShortName(sub,"POD", new Date());
						}
						// A subscription with no resolved POD adds no location.
						if (pod != null) {
							// pod is reassigned above, so this final copy is what the anonymous
							// maps below can capture.
							PointOfDeliveryElec finalPod = pod;
							// Example: customer "C1" and POD "P9" give location id "C1_P9";
							// subscription "S4" gives device id "S4_P9". Two subscriptions of one
							// customer on the same POD therefore give two locations with the same
							// id.
							String idLocation = customer.getCode() + "_" + pod.getReferenceCode();
							String idDevice = sub.getCode() + "_" + pod.getReferenceCode();

							Map<String, Object> address = addressInfo(pod);

							Map<String, Object> geo = new HashMap<String, Object>() {
								{
									put("lon", finalPod.getGpsLongitude());
									put("lat", finalPod.getGpsLatitude());
								}
							};

							List<Map<String, Object>> devices = new ArrayList<>();

							// custom info liee au device
							Map<String, Object> custom = new HashMap<String, Object>() {
								{
									put("customer_account_code", ca.getReferenceCode());
									put("customer_account_id", ca.getId());
									put("billing_account_code", ba.getReferenceCode());
									put("billing_account_id", ba.getId());
									put("subscription_code", sub.getReferenceCode());
									put("subscription_id", sub.getId());
									put("pod_code", finalPod.getReferenceCode());
									put("pod_id", finalPod.getId());
									put("orderit_id", sub.getOrderNumber());

								}
							};

							// device
							Map<String, Object> device = new HashMap<String, Object>() {
								{
									put("id", idDevice);
									// Fuel is the lowercase name of the POD's energy type.
									put("fuel", finalPod.getEnergyType().toString().toLowerCase());
									put("type", "import");
									put("supply_start_date", OcEliqConstants.sdfExport.format(sub.getSubscriptionDate()));
									// A subscription with no termination date sends a null end
									// date.
									put("supply_end_date", sub.getTerminationDate() == null ? null : OcEliqConstants.sdfExport.format(sub.getTerminationDate()));
									put("custom", custom);
								}
							};

							// add device
							devices.add(device);

							// add location

							Map<String, Object> location = new HashMap<String, Object>() {
								{
									put("id", idLocation);
									// The currency comes from the customer account's trading
									// currency, so it is the same for every location under that
									// account.
									put("currency_code", ca.getTradingCurrency().getCurrency().getCurrencyCode());
									put("address", address);
									put("geo", geo);
									put("devices", devices);

								}
							};
							locations.add(location);
						}
					}
				}
			}
		}
		return locations;
	}

	private static Map<String, Object> addressInfo(PointOfDeliveryElec pod) {
		String streetAddress = null;
		// Example: number "12", street "Rue X", locality null gives "12 Rue X"; all three null
		// leaves street_address null, not "".
		if (pod.getAddressStreetNum() != null || pod.getAddressStreet() != null || pod.getLocality() != null) {
			streetAddress = "";
			streetAddress += pod.getAddressStreetNum() != null ? pod.getAddressStreetNum() + " " : "";
			streetAddress += pod.getAddressStreet() != null ? pod.getAddressStreet() + (pod.getLocality() != null ? " " : "") : "";
			streetAddress += pod.getLocality() != null ? pod.getLocality() : "";
		}

		Map<String, Object> address = new HashMap<String, Object>();
		address.put("street_address", streetAddress);
		address.put("postal_code", pod.getZipCode());
		address.put("city", pod.getCity());
		address.put("country_code", pod.getCountry());

		return address;
	}

	public static Map<String, Object> createOrUpdateOpExport(String typeExport) {

		Map<String, Object> lastOpSuccess = OcEliqScriptHelper.getLastOpSuccess(typeExport);

		String exportId = null;
		// With no earlier row the id is "00001". A last export_id of "00041" parses to 41 and
		// becomes "00042". The stored value must be a numeric String, or the cast or parseInt
		// throws.
		if (lastOpSuccess.isEmpty()) {
			exportId = String.format("%05d", 1);
		} else {
			exportId = String.format("%05d", Integer.parseInt((String) lastOpSuccess.get("export_id")) + 1);
		}

		Map<String, Object> data = new HashMap<String, Object>() {
			{
				put("type_export", typeExport);
				put("export_date", new Date());
				// Unlike OcEliqScriptHelper.createOrUpdateOpExport, the data date here is always
				// the current time, and no existing row is checked.
				put("data_date", new Date());
				put("status", ExportOpStatusEnum.IN_PROCESS.name());
				put("error_code", null);
				put("message_error", null);
			}
		};
		data.put("export_id", exportId);
		// The id returned by create is kept in the map so that a later updateStatusOpExport call
		// can update this same row.
		data.put("id", customTableService.create("TAB_ELIQ_EXPORT_OP", data));
		return data;
	}

}
